/*
 * Builds login command 5 from a system option: six positional parameters in a fixed order, then
 * named properties for the device, push setup, target server, client version and time zone. The
 * server host and port are read from the login-info singleton, so they must be stored there before
 * this request is built.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSystemOption;

import java.util.TimeZone;

/**
 * 登录
 */
public class QDRequestLGN extends QDRequest {

    public QDRequestLGN(QDSystemOption systemOption) {
        super(systemOption);
    }

    @Override
    public void createCmd(Object systemOption) {
        QDSystemOption option = (QDSystemOption) systemOption;
        setCmdCode((short) 5);
        // Lowercased with the default locale; a null account throws here.
        setParam(option.getAccount().toLowerCase());
        setParam(option.getDomain());
        setParam(option.getPassword());
        setParam(option.getEntype());
        setParam(option.getLoginFlag());
        setParam(option.getPlatform());

        setProp("DeviceInfo", option.getDeviceInfo());
        setProp("IPushID", option.getPushId());
        setProp("JPushType", option.getPushType());
        // Host and port are joined with a colon, e.g. host srv and port 443 give srv:443.
        setProp("Loginserver", QDLoginInfo.getInstance().getLoginServer() + ":" + QDLoginInfo.getInstance().getLoginPort());
        setProp("Localip", option.getSelfIp());
        setProp("ClientVer", option.getClientVer());
        // Always sent empty on this path.
        setProp("logintoken", "");
        // Short standard-time name of the device's default zone; the false argument means daylight
        // saving is not reflected.
        setProp("TimeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        setProp("apptype","workpro");
    }

}
