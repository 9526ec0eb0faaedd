/*
 * Runs both login activities against a MockWebServer on a fixed local port. CommonLoginActivity is
 * driven through an annotated subclass, and FusionLoginActivity through a subclass that builds its
 * own Retrofit call. SignInServer plays the server: it checks the form-encoded password grant
 * against an account map and returns a JWT built from the user name. It answers the user-info call
 * when that JWT comes back in the Authorization header. Tests type into the fields, click, and
 * poll with await while the main looper is idled so that network callbacks run. The server's
 * request counts show which flows stop before a second call.
 */
package com.dallalix.widget.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dallalix.widget.R;
import com.dallalix.widget.login.common.CommonLoginActivity;
import com.dallalix.widget.login.common.anno.CommonLogin;
import com.dallalix.widget.login.common.entity.AccessToken;
import com.dallalix.widget.login.common.entity.CommonUser;
import com.dallalix.widget.login.fusionlogin.FusionLoginActivity;
import com.dallalix.widget.login.fusionlogin.entity.NetworkResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The two login screens, subclassed as a caller does, against a sign-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String URL = "http://localhost:18790/";

    /** Stands for the sign-in platform: answers the token and user calls from the accounts given. */
    static class SignInServer extends Dispatcher {
        final Map<String, String[]> accounts = new HashMap<>(); // user -> password, name, first login ("Y")

        /**
         * Wraps a payload in the envelope that both login paths parse: status, code, message,
         * timestamp and result. The result is inserted as it is, so it must already be JSON, such
         * as "null" or an object. The message must not contain a double quote.
         */
        static String result(int status, String code, String message, String result) {
            return "{\"status\":" + status + ",\"code\":\"" + code + "\",\"message\":\"" + message
                    + "\",\"timestamp\":0,\"result\":" + result + "}";
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
            // The token call sends its fields as a form body, and each name=value pair is
            // URL-decoded.
            if (request.getPath().startsWith("/oauth/token")) {
                Map<String, String> form = new HashMap<>();
                try {
                    for (String pair : request.getBody().readUtf8().split("&")) {
                        // The limit of 2 keeps any '=' inside a value intact. A pair with no '='
                        // maps to an empty string.
                        String[] kv = pair.split("=", 2);
                        form.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new AssertionError(e);
                }
                String[] account = accounts.get(form.get("username"));
                // The request is refused unless the client secret is "secret", the user exists and
                // the password matches. For example, zhang with "wrong" gets the 401 body with
                // code 40101.
                if (!"secret".equals(form.get("client_secret")) || account == null || !account[0].equals(form.get("password"))) {
                    return new MockResponse().setBody(result(401, "40101", "账号或密码错误", "null"));
                }
                // The JWT is "jwt-" plus the user name, which the user-info branch strips off
                // again. "first" comes from the account's third element, or defaults to "N" when
                // there is none.
                return new MockResponse().setBody(result(200, "0", "ok", "{\"access_token\":\"at\",\"expires_in\":7200,"
                        + "\"jwt_token\":\"jwt-" + form.get("username") + "\",\"refresh_token\":\"rt\",\"scope\":\"all\","
                        + "\"token_type\":\"bearer\",\"first\":\"" + (account.length > 2 ? account[2] : "N") + "\"}"));
            }
            // A missing header becomes the string "null", which matches no account and so falls
            // through to the final 401. Every "jwt-" in the header is removed, so "jwt-zhang" maps
            // back to "zhang".
            String user = String.valueOf(request.getHeader("Authorization")).replace("jwt-", "");
            // Only /user/info with a known user gets the profile, whose name is the account's
            // second element.
            if (request.getPath().equals("/user/info") && accounts.containsKey(user)) {
                return new MockResponse().setBody(result(200, "0", "ok", "{\"user\":{\"code\":\"" + user
                        + "\",\"deptCode\":\"d1\",\"deptId\":\"1\",\"deptName\":\"dept\",\"id\":\"7\",\"name\":\""
                        + accounts.get(user)[1] + "\",\"username\":\"" + user + "\",\"sex\":1,\"status\":1}}"));
            }
            return new MockResponse().setBody(result(401, "40102", "token invalid", "null"));
        }
    }

    /**
     * The activity a successful common login is expected to start.
     */
    public static class Home extends Activity {
    }

    /**
     * The annotation supplies the server URL, the client credentials and the target activity. The
     * subclass adds nothing else.
     */
    @CommonLogin(url = URL, clientId = "client", clientSecret = "secret", target = Home.class)
    public static class Login extends CommonLoginActivity {
    }

    /**
     * Defines the password-grant request for the fusion flow. grant_type is fixed in the query,
     * while the four fields go in the form body the server decodes.
     */
    interface TokenService {
        @FormUrlEncoded
        @POST("oauth/token?grant_type=password")
        Call<NetworkResult<AccessToken>> login(@Field("username") String user, @Field("password") String pwd,
                                               @Field("client_id") String clientId, @Field("client_secret") String secret);
    }

    public static class Fusion extends FusionLoginActivity<AccessToken, NetworkResult<AccessToken>> {
        /**
         * Declared volatile so that await, polling on the test thread, sees values written by the
         * login callbacks.
         */
        volatile AccessToken loggedIn;
        volatile boolean onMainThread;

        @Override
        protected Call<NetworkResult<AccessToken>> assembleLoginCall(String userName, String cipher, Object extra) {
            // on a device Retrofit answers on the main thread; on the JVM it has to be told
            return new Retrofit.Builder().baseUrl(URL).addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post).build()
                    .create(TokenService.class).login(userName, cipher, "client", "secret");
        }

        @Override
        protected void doAfterLoginSucceed(AccessToken data) {
            // Records whether the success callback ran on the main looper, which the first fusion
            // test asserts.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            loggedIn = data;
        }

        @Override
        protected void doAfterLoginFailure(String msg) {
        }
    }

    /**
     * Bound to the fixed port in startServer and shut down after each test so the next test can
     * bind the port again.
     */
    private MockWebServer server;
    /**
     * JUnit creates a new test instance for each test, so the account map starts empty every time.
     * Only the accounts added by startServer and by the test itself exist.
     */
    private final SignInServer signIn = new SignInServer();

    @Before
    public void startServer() throws Exception {
        // zhang, with password pw123, has no third element, so the server reports the first-login
        // flag as "N".
        signIn.accounts.put("zhang", new String[]{"pw123", "Zhang San"});
        // the annotation names a fixed port: wait while another run on this machine holds it
        for (int tries = 0; server == null; tries++) {
            MockWebServer candidate = new MockWebServer();
            candidate.setDispatcher(signIn);
            try {
                candidate.start(18790);
                server = candidate;
            } catch (java.net.BindException e) {
                // After 1200 failed retries, each followed by a 100 ms sleep (about two minutes),
                // the BindException is rethrown.
                if (tries == 1200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        // The condition is evaluated before the deadline is checked, so it always runs at least
        // once. Each round drains the main looper so that posted callbacks run.
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // ok holds the last evaluation, so a timeout fails here instead of returning quietly.
        assertTrue(ok);
    }

    /**
     * Fills the user and password fields with the given ids. The ids differ between the two
     * screens.
     */
    private static void type(Activity activity, int user, String userText, int password, String passwordText) {
        ((EditText) activity.findViewById(user)).setText(userText);
        ((EditText) activity.findViewById(password)).setText(passwordText);
    }

    @Test
    public void commonLoginOpensTargetWithTheUser() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Tries a wrong password first: the toast must show the server's 401 message, and no
        // activity may be started.
        type(login, R.id.et_common_login_inupt_1, "zhang", R.id.et_common_login_input_2, "wrong");
        login.findViewById(R.id.btn_common_login).performClick();
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(login, R.id.et_common_login_inupt_1, "zhang", R.id.et_common_login_input_2, "pw123");
        login.findViewById(R.id.btn_common_login).performClick();
        // A one-element array lets the lambda store the intent it finds, because a local variable
        // captured by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Home.class.getName(), started[0].getComponent().getClassName());
        // The started intent carries the user: the display name from the user-info answer and the
        // JWT from the token answer.
        CommonUser user = started[0].getParcelableExtra("user");
        assertEquals("Zhang San", user.getName());
        assertEquals("jwt-zhang", user.getJwtToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aFirstLoginReportsThatThePasswordMustChange() throws Exception {
        // The third element "Y" makes the token answer report a first login.
        signIn.accounts.put("li", new String[]{"init", "Li Si", "Y"});
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_common_login_inupt_1, "li", R.id.et_common_login_input_2, "init");
        login.findViewById(R.id.btn_common_login).performClick();
        // The test expects the toast "-1", no started activity and only the token request, so the
        // flow stops before asking for user info.
        await(() -> "-1".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_common_login_inupt_1, "zhang", R.id.et_common_login_input_2, "");
        login.findViewById(R.id.btn_common_login).performClick();
        // The empty password is refused locally: the toast appears after idling, and the server
        // has received no request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入密码信息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void fusionLoginBindsTheFingerprintThenLogsInWithIt() throws Exception {
        Fusion first = Robolectric.buildActivity(Fusion.class).setup().get();
        type(first, R.id.et_fusion_input_1, "zhang", R.id.et_fusion_input_2, "pw123");
        first.findViewById(R.id.btn_fusion_login).performClick();
        // A successful password login should show an AlertDialog, and the test waits for it before
        // accepting.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> first.loggedIn != null);
        assertTrue(first.onMainThread);

        // A new activity with nothing typed. The fingerprint button must log in, fill the password
        // field with pw123 from the first activity's login, and make the second of two token
        // requests.
        Fusion second = Robolectric.buildActivity(Fusion.class).setup().get();
        second.findViewById(R.id.btn_fusion_finger).performClick();
        await(() -> second.loggedIn != null);
        assertEquals("jwt-zhang", second.loggedIn.getJwt_token());
        assertEquals("pw123", ((EditText) second.findViewById(R.id.et_fusion_input_2)).getText().toString());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void fusionLoginGoesOnWhenTheFingerprintIsDeclined() throws Exception {
        Fusion fusion = Robolectric.buildActivity(Fusion.class).setup().get();
        type(fusion, R.id.et_fusion_input_1, "zhang", R.id.et_fusion_input_2, "pw123");
        fusion.findViewById(R.id.btn_fusion_login).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> fusion.loggedIn != null);
    }
}
