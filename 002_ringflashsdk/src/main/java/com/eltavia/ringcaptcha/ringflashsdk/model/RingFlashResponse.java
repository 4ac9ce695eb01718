/*
 * Builds a response object from a parsed JSON reply. The status field is read unconditionally,
 * while every other field is copied only when its key is present; absent fields keep null or 0.
 * Callers read values through getters and use checkStatus to test for success.
 */
package com.eltavia.ringcaptcha.ringflashsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a wrapper for an extraction
 * of JSON in case of successful/unsuccessful response
 */
public class RingFlashResponse {

    private String id;
    private String token;
    private String status;

    private String message;

    private String phone;
    private String service;

    /**
     * Both stay 0 when the key is absent, so a 0 cannot be told apart from a missing value.
     */
    private int expires_in;
    private int retry_in;

    /**
     * getString throws when status is missing, and getInt throws on a value that cannot become an
     * int. The exception is caught and printed, so the partly filled object is still returned,
     * with every field after the failing one left unset.
     */
    public static RingFlashResponse fromJson(JSONObject jsonObject){
        RingFlashResponse ringFlashResponse = new RingFlashResponse();
        try {
            ringFlashResponse.status = jsonObject.getString("status");
            if(jsonObject.has("message")){
                ringFlashResponse.message = jsonObject.getString("message");
            }
            if(jsonObject.has("id")){
                ringFlashResponse.id = jsonObject.getString("id");
            }
            if(jsonObject.has("token")){
                ringFlashResponse.token = jsonObject.getString("token");
            }
            if(jsonObject.has("phone")){
                ringFlashResponse.phone = jsonObject.getString("phone");
            }
            if(jsonObject.has("service")){
                ringFlashResponse.service = jsonObject.getString("service");
            }
            if(jsonObject.has("expires_in")){
                ringFlashResponse.expires_in = jsonObject.getInt("expires_in");
            }
            if(jsonObject.has("retry_in")){
                ringFlashResponse.retry_in = jsonObject.getInt("retry_in");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ringFlashResponse;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getPhone() {
        return phone;
    }

    public String getService() {
        return service;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public int getRetry_in() {
        return retry_in;
    }

    @Override
    public String toString() {
        return "RingFlashResponse{" +
                "id=" + id +
                ", token='" + token + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", phone='" + phone + '\'' +
                ", service='" + service + '\'' +
                ", expires_in=" + expires_in +
                ", retry_in=" + retry_in +
                '}';
    }

    /**
     * Compares after lowercasing, so "SUCCESS" and "Success" both pass; status must be non-null,
     * which holds only when fromJson managed to read it.
     */
    public boolean checkStatus(){
        return status.toLowerCase().equals("success");
    }
}
