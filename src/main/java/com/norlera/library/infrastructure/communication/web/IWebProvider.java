package com.norlera.library.infrastructure.communication.web;

import com.norlera.library.infrastructure.models.DeviceInfo;

import java.io.IOException;

import okhttp3.Response;

/**
 * The firmware server: reports update results and serves update files.
 */
public interface IWebProvider {

    Response sendUpdateResult(int result, DeviceInfo deviceInfo, String message) throws IOException;

    byte[] downloadUpdateFile(String url) throws IOException;
}
