/*
 * Holds a success flag and a message, both public and unset by default.
 */
package com.symevo.cnblogs.pojo;

public class LoginResponse {
    public boolean success;
    public String message;
}
