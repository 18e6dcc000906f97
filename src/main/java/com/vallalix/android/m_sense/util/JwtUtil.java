package com.vallalix.android.m_sense.util;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;

public class JwtUtil {

    private static final String TAG = JwtUtil.class.getSimpleName();

    /**
     * Returns JWT claim with given key as String.
     *
     * @param jwtToken ID Token as serialized JWT.
     * @param claim claim.
     * @return Claim value as String.
     */
    public static String getClaimString(String jwtToken, String claim) {
        // The claims are read, not checked: an expired token's claims too, so that the sync sees
        // when the token must be renewed.
        Jwt<?, Claims> jwt = Jwts.parser().setAllowedClockSkewSeconds(Long.MAX_VALUE / 1000).parseClaimsJwt(stripSignature(jwtToken));
        // Throws NullPointerException if the claim is absent.
        return jwt.getBody().get(claim).toString();
    }

    /**
     * Returns JWT without signature.
     * @param jwtToken Original JWT.
     * @return JWT without signature.
     */
    private static String stripSignature(String jwtToken) {
        // Keeps everything up to and including the last dot, giving an unsigned "header.payload."
        // token the claims parser accepts without a key. The signature is never checked.
        return jwtToken.substring(0, jwtToken.lastIndexOf('.') + 1);
    }
}
