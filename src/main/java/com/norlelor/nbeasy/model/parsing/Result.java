/*
 * Holds a send outcome and an HTTP response status together in one mutable object; the constructor
 * sets both, and either can be replaced later through its setter.
 */
package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.sending.ResultCode;

/**
 * Result is a container which holds the ResultCode and the HttpStatusCode.
 */
public class Result {

    /**
     * Neither field is checked for null, so a null given to the constructor or a setter is stored
     * and returned as it is.
     */
    private ResultCode resultCode;
    /**
     * Receive.receivesHttpStatusFromCloud returns HTTP_STATUS_408 when 6000 polls, 10 ms apart,
     * find no matching status, so this value can mean that no reply arrived.
     */
    private HttpResponseStatus httpResponseStatus;

    public Result(ResultCode resultCode, HttpResponseStatus httpResponseStatus) {
        this.resultCode = resultCode;
        this.httpResponseStatus = httpResponseStatus;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public HttpResponseStatus getHttpResponseStatus() {
        return httpResponseStatus;
    }

    public void setHttpResponseStatus(HttpResponseStatus httpResponseStatus) {
        this.httpResponseStatus = httpResponseStatus;
    }
}
