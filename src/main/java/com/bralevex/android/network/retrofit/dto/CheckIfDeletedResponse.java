/*
 * Response whose payload wraps an account holding only an integer id; equals and hashCode also use
 * superclass state.
 */
package com.bralevex.android.network.retrofit.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CheckIfDeletedResponse extends Response<CheckIfDeletedResponse.CodeWrapper> {

    @Data
    public static class CodeWrapper {
        private Account account;

        @Data
        public class Account implements Serializable {
            int id;
        }
    }

}
