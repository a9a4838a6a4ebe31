package especial.core.testing;

import com.amplitude.api.Amplitude;

/**
 * A/B test identity: tests are split by user, so the signed-in user's id becomes Amplitude's user
 * id.
 */
public class AB {

    private static AB instance = null;

    private AB() {
    }

    public static AB getInstance() {
        if (instance == null) {
            instance = new AB();
        }
        return instance;
    }

    public void setIdentityWithAmplitude(int userId) {
        Amplitude.getInstance().setUserId(String.valueOf(userId));
    }
}
