// Stand-in for the AWS SES model class Body (aws-android-sdk-ses is not served by any registry).
package com.amazonaws.services.simpleemail.model;

public class Body {

    private final Content text;

    public Body(Content text) {
        this.text = text;
    }

    public Content getText() {
        return text;
    }
}
