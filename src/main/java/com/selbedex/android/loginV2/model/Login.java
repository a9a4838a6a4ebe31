package com.selbedex.android.loginV2.model;

/**
 * The server's reply to a sign-in, sign-up or OTP step (read with Moshi): whether it succeeded,
 * a message to show, the signed-in user, what still needs verifying, a password reset token and
 * whether the user and device are new.
 */
public class Login {
    private boolean status;
    private String message;
    private String reset_token;
    private UserData user;
    private Verify verify;
    private LoginInfo login_info;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getResetToken() {
        return reset_token;
    }

    public UserData getUser() {
        return user;
    }

    public Verify getVerify() {
        return verify;
    }

    public LoginInfo getLoginInfo() {
        return login_info;
    }

    public static class UserData {
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String id;
        private String email;
        private String phone;

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * verify is true when the account still needs a check; email or phone tells which.
     */
    public static class Verify {
        private boolean verify;
        private boolean email;
        private boolean phone;

        public boolean isVerify() {
            return verify;
        }

        public boolean isEmail() {
            return email;
        }

        public boolean isPhone() {
            return phone;
        }
    }

    public static class LoginInfo {
        private Boolean new_user;
        private Boolean new_device;

        public Boolean getNewUser() {
            return new_user;
        }

        public Boolean getNewDevice() {
            return new_device;
        }

        @Override
        public String toString() {
            return "LoginInfo{new_user=" + new_user + ", new_device=" + new_device + "}";
        }
    }
}
