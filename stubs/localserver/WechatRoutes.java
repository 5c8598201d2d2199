// Stand-in for the WeChat sign-in web API the app calls after the WeChat app hands it an auth code
// (WechatApi under /sns/: oauth2/access_token and userinfo; not the real service). A test (or a
// person running the server) chooses the WeChat account with LocalServer.wechatAuthCode and gets
// the auth code the WeChat app would hand back; the code is good for one exchange, for an access
// token that reads that account's profile. Unknown codes and tokens answer WeChat's error form
// {"errcode","errmsg"}.
package localserver;

import java.util.Map;

import static localserver.LocalServer.rec;

final class WechatRoutes {

    private WechatRoutes() {
    }

    static void register(LocalServer s) {
        s.on("sns/oauth2/access_token", c -> {
            String openid = s.wechatCodes.remove(c.need("code"));
            if (openid == null) return error(s, 40029, "invalid code");
            String token = Long.toHexString(s.random.nextLong());
            s.wechatTokens.put(token, openid);
            return new LocalServer.Raw(s.gson.toJson(rec("access_token", token, "expires_in", 7200,
                    "refresh_token", Long.toHexString(s.random.nextLong()), "openid", openid,
                    "unionid", s.wechatUsers.get(openid).get("unionid"))));
        });
        s.on("sns/userinfo", c -> {
            String openid = s.wechatTokens.get(c.need("access_token"));
            if (openid == null || !openid.equals(c.need("openid"))) return error(s, 40001, "invalid credential");
            return new LocalServer.Raw(s.gson.toJson(s.wechatUsers.get(openid)));
        });
    }

    /** The WeChat account's profile; returns the auth code that signs it in once. */
    static String authCode(LocalServer s, String openid, String nickname, String unionid) {
        Map<String, Object> user = rec("openid", openid, "nickname", nickname, "unionid", unionid, "headimgurl", "");
        s.wechatUsers.put(openid, user);
        String code = Long.toHexString(s.random.nextLong());
        s.wechatCodes.put(code, openid);
        return code;
    }

    private static LocalServer.Raw error(LocalServer s, int code, String msg) {
        return new LocalServer.Raw(s.gson.toJson(rec("errcode", code, "errmsg", msg)));
    }
}
