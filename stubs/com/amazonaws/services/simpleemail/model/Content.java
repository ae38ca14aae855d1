// Stand-in for the AWS SES model class Content (aws-android-sdk-ses is not served by any registry).
package com.amazonaws.services.simpleemail.model;

public class Content {

    private final String data;

    public Content(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
