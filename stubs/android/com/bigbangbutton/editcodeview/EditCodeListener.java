// Stand-in for the unserved bigbangbutton editcodeview library: only the members this app calls.
package com.bigbangbutton.editcodeview;

/** Told the code once an {@link EditCodeView} holds as many characters as the code's length. */
public interface EditCodeListener {

    void onCodeReady(String code);
}
