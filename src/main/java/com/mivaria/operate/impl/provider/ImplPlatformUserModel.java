package com.mivaria.operate.impl.provider;

import com.mivaria.operate.provider.OperateProvider;

/**
 * The signed-in user as the impl part reads it.
 */
public class ImplPlatformUserModel {

    public final String uid;
    public final String token;
    final OperateProvider.User user;

    ImplPlatformUserModel(OperateProvider.User user) {
        this.user = user;
        this.uid = user.getUid();
        this.token = user.getToken();
    }

    public String nickname() {
        return user.getNick();
    }

    /** The account the user signed in with. */
    public String showPhone() {
        return user.getAccount();
    }

    public String authKey() {
        return token;
    }

    public String userIcon() {
        return user.getIcon();
    }
}
