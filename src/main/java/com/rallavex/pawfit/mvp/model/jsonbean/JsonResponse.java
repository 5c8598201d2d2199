package com.rallavex.pawfit.mvp.model.jsonbean;

import androidx.annotation.Nullable;

/**
 * The envelope of every reply of the app's REST server: a result code, a message and the data.
 * A reply is a success when its code is {@link #SUCCESS_CODE}; any other reply becomes a
 * {@link Error} carrying the server's code and message.
 */
public class JsonResponse<T> {

    public static final int SUCCESS_CODE = 0;

    private Integer code;
    private String msg;
    private T data;

    public JsonResponse() {
    }

    public JsonResponse(Integer code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    @Nullable
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    @Nullable
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code != null && code == SUCCESS_CODE;
    }

    /**
     * The throwable that stands for this reply: the server's message and code.
     */
    public Error getError() {
        return new Error(msg, code);
    }

    /**
     * The same code and message without the data.
     */
    public JsonResponse<Void> toVoid() {
        return new JsonResponse<>(code, msg, null);
    }

    public static <T> JsonResponse<T> success(T data) {
        return new JsonResponse<>(SUCCESS_CODE, "", data);
    }

    public static <T> JsonResponse<T> createErrorResp(int code) {
        return new JsonResponse<>(code, null, null);
    }

    public static <T> JsonResponse<T> createErrorResp(@Nullable String msg) {
        return new JsonResponse<>(null, msg, null);
    }

    @Override
    public String toString() {
        return "JsonResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }

    /**
     * A reply that is not a success, thrown to the caller. {@link #getCode()} is the server's code
     * (null when the reply had none) and the message is the server's message.
     */
    public static class Error extends RuntimeException {
        @Nullable
        private final Integer code;

        public Error(@Nullable String msg, @Nullable Integer code) {
            super(msg);
            this.code = code;
        }

        @Nullable
        public Integer getCode() {
            return code;
        }

        /** What the failed request was about (a pet, for example), when the caller attaches it. */
        @Nullable
        private Object obj;

        @Nullable
        public Object getObj() {
            return obj;
        }

        public void setObj(@Nullable Object obj) {
            this.obj = obj;
        }

        @Override
        public String toString() {
            return "JsonResponse.Error{code=" + code + ", msg=" + getMessage() + "}";
        }
    }
}
