/*
 * Lookup table indexed by the ordinal of each enum constant, giving case numbers 1 to 10 in the
 * order listed. Constants not listed keep the value 0. Each entry has its own catch, so a constant
 * missing when the code runs leaves only that entry at 0 and the static initializer still
 * completes.
 */
package unnamed;

public class PushActionSwitchMap {
    public static final int[] $SwitchMap$com$xiaomi$push$in = new int[com.xiaomi.push.in.values().length];

    static {
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.Registration.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.UnRegistration.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.Subscription.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.UnSubscription.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.SendMessage.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.AckMessage.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.SetConfig.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.ReportFeedback.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.Notification.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$push$in[com.xiaomi.push.in.Command.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
