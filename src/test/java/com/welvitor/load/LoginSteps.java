package com.welvitor.load;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.ui.load.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the sign-in shared by the start tests.
 */
final class LoginSteps {

    private LoginSteps() {
    }

    /**
     * The last code the server sent to phone. It has no SMS gateway and prints each code instead.
     */
    static String smsCode(String phone) throws Exception {
        File log = new File(System.getProperty("java.io.tmpdir"), "stub-server.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("SMS " + phone + ": (\\d{4})").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Types phone on a screen with phone_edit and obtain_text, asks for a code and returns it once
     * the screen has started its countdown.
     */
    static String requestCode(final Activity screen, String phone) throws Exception {
        ((EditText) screen.findViewById(R.id.phone_edit)).setText(phone);
        screen.findViewById(R.id.obtain_text).performClick();
        StubServer.waitFor(() -> !screen.findViewById(R.id.obtain_text).isEnabled());
        return smsCode(phone);
    }

    /**
     * Signs in on LoginActivity with phone and the code the server sent; returns the screen.
     */
    static LoginActivity signIn(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = requestCode(login, phone);
        ((EditText) login.findViewById(R.id.code_edit)).setText(code);
        login.findViewById(R.id.login_btn).performClick();
        StubServer.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return login;
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
