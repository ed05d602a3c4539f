package com.meltevia.integrate;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;

import com.meltevia.integrate.bean.AbsInitConfigBean;
import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.server.StandInServer;

/** The hotfix host file, fetched once per process after the first init (so a class of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MelteViaApplication.class)
public class HostFileTest extends GameSession {
    @Test
    public void hostFileIsDownloadedVerifiedAndUsedOnTheNextStart() {
        init();
        await(() -> !TextUtils.isEmpty(SpUtils.getString("key_local_host_file_path")));
        File hostFile = new File(SpUtils.getString("key_local_host_file_path"));
        assertEquals(MelteviaSDK.getData().getValue("hostInfoFileMD5"), CryptogramUtils.getFileMD5(hostFile));
        // the config of the next start takes its server host from the file
        String packageId = MelteviaSDK.getData().getValue("packageId");
        assertEquals(StandInServer.start().baseUrl(), new AbsInitConfigBean(packageId).getAbstractHostUrl());
    }
}
