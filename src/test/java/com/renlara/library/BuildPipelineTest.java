/*
 * Checks, under Robolectric, that the app's resource table resolves with the package name and ids
 * the code expects, and that AESCoder output can be opened by a plain AES/CBC/PKCS5Padding cipher
 * using the same key and a fixed IV.
 */
package com.renlara.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The build's pipeline: first-commit code runs under Robolectric with the app's resource table. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void appResourcesKeepTheCommittedIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.renlara.ddtnew", app.getPackageName());
        // Both R classes must give app_name the same integer, so code compiled against either one
        // reaches the same string.
        assertEquals(com.renlara.internal.R.string.app_name, com.renlara.ddtnew.R.string.app_name);
        assertEquals("Security", app.getString(com.renlara.internal.R.string.app_name));
    }

    @Test
    public void aesCoderEncryptsWithTheKeyAndIv() throws Exception {
        String key = "0123456789abcdef";
        String sealed = AESCoder.encrypt("hello", key);
        assertNotEquals("hello", sealed);
        // Decrypting by hand fixes the output format: AESCoder must Base64-encode (DEFAULT flags)
        // a CBC ciphertext keyed with the key's bytes and this IV's bytes, so changing any of
        // these breaks the round trip.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec("0392039203920300".getBytes()));
        assertEquals("hello", new String(cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT))));
    }
}
