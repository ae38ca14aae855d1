// Stand-in for the AWS SES model class Message (aws-android-sdk-ses is not served by any registry).
package com.amazonaws.services.simpleemail.model;

public class Message {

    private final Content subject;
    private final Body body;

    public Message(Content subject, Body body) {
        this.subject = subject;
        this.body = body;
    }

    public Content getSubject() {
        return subject;
    }

    public Body getBody() {
        return body;
    }
}
