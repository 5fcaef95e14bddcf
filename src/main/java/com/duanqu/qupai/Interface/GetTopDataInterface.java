package com.duanqu.qupai.Interface;

/**
 * Implemented by the activity that hosts the bind fragment: sends the verification code request
 * of the data the user entered.
 */
public interface GetTopDataInterface {

    void uploadVerifyCode();
}
