package com.kakao.kakaolink.v2;

/** Stand-in for Kakao's link SDK: the answer to a sent link, which carries nothing here. */
public class KakaoLinkResponse {
}
