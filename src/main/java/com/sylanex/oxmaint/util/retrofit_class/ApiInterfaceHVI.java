/*
 * Declares one form-encoded POST that sends a fuel bunker id, a master email and a filling
 * quantity, all as strings, and returns the reply as a String.
 */
package com.sylanex.oxmaint.util.retrofit_class;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterfaceHVI {

    @FormUrlEncoded
    @POST("hvimv02.asmx/getUpdateFuelBunker")
    Call<String> setUpdateFuelBunker(
            @Field("id") String id,
            @Field("master_email") String masterEmail,
            @Field("filling_qty") String fillingQty
    );


}
