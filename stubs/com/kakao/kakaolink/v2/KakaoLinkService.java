package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for Kakao's link SDK (no registry serves it): hands the template id and its arguments
 * to KakaoTalk with an ACTION_VIEW intent, or reports that no app takes it.
 */
public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendCustom(Context context, String templateId, Map<String, String> templateArgs,
                           ResponseCallback<KakaoLinkResponse> callback) {
        Uri uri = new Uri.Builder().scheme("kakaolink").authority("send")
                .appendQueryParameter("template_id", templateId)
                .appendQueryParameter("template_args", new JSONObject(templateArgs).toString())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onFailure(new ErrorResult("KakaoTalk is not installed"));
            return;
        }
        context.startActivity(intent);
        callback.onSuccess(new KakaoLinkResponse());
    }
}
