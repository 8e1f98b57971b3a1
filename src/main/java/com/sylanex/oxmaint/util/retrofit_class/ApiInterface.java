/*
 * Declares Retrofit calls that each POST one multipart form to a PHP script under "upload/",
 * resolved against the base URL of whichever Retrofit instance creates this interface. Each call
 * sends a file part plus plain-text form parts and returns the server's reply as a String, through
 * a Call that the caller must execute or enqueue. Every method except logoUpload sends both an
 * "email" and a "name" part; logoUpload sends only "name".
 */
package com.sylanex.oxmaint.util.retrofit_class;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The file parameters carry no part name in their annotation, so each MultipartBody.Part passed in
 * must already hold its own form-data name and filename.
 */
public interface ApiInterface {

    /**
     * Work order PDFs go to uploadwo.php; the other PDF methods below have the same parts and
     * differ only in the script they target.
     */
    @Multipart
    @POST("upload/uploadwo.php")
    Call<String> workorderPDFupload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );


//**********uploadSO

    @Multipart
    @POST("upload/uploadso.php")
    Call<String> soPDFupload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );

    @Multipart
    @POST("upload/daily.php")
    Call<String> dailyPDFupload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );

    @Multipart
    @POST("upload/uploadincident.php")
    Call<String> incidentPDFupload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );

    /**
     * Inspection PDFs are posted to uploadreport.php, not to a script named after inspections.
     */
    @Multipart
    @POST("upload/uploadreport.php")
    Call<String> inspectionPDFupload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );



    @Multipart
    @POST("upload/attachment.php")
    Call<String> wo_attachmentupload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );

    /**
     * The logo upload identifies the file by name alone, with no email part in the form.
     */
    @Multipart
    @POST("upload/logo.php")
    Call<String> logoUpload(
            @Part MultipartBody.Part file,
            @Part("name") RequestBody name
    );

    @Multipart
    @POST("upload/fuel.php")
    Call<String> fuelRecieptupload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );

    @Multipart
    @POST("upload/fuel_sign.php")
    Call<String> fuelSign(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );


    @Multipart
    @POST("upload/qr_code_upload.php")
    Call<String> qr_code_upload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );

    @Multipart
    @POST("upload/ai_image.php")
    Call<String> ai_image_upload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );



    @Multipart
    @POST("upload/vehicle_attachment.php")
    Call<String> documentUpload(
            @Part MultipartBody.Part file,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name
    );





}
