/*
 * Stand-in for Google Mobile Ads' request (see MobileAds): it keeps the keywords, which the
 * stand-in AdView shows; the other targeting is dropped.
 */
package com.google.android.gms.ads;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    private final Set<String> keywords;

    private AdRequest(Set<String> keywords) {
        this.keywords = keywords;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public static class Builder {
        private final Set<String> keywords = new LinkedHashSet<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(keywords);
        }
    }
}
