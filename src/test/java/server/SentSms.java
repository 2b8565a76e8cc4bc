package server;

import com.google.gson.JsonObject;

/**
 * The SMS the backend stand-in would have sent: the last code it issued for a phone, read the way
 * a user reads the message on the phone.
 */
public final class SentSms {

    public static String lastCode(BackendServer server, String phone) {
        JsonObject c = server.store.find("smsCodes", "phone", phone);
        return c == null ? null : Store.s(c, "code");
    }

    private SentSms() {
    }
}
