package com.sylanex.oxmaint.util.retrofit_class;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterfaceHVI {

    /**
     * Parameter names differ from the form keys: glat is sent as master_email and data as
     * filling_qty.
     */
    @FormUrlEncoded
    @POST("hvimv02.asmx/getUpdateFuelBunker")
    Call<String> setUpdateFuelBunker(
            @Field("id") String id,
            @Field("master_email") String glat,
            @Field("filling_qty") String data
    );


}
