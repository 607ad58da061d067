/*
 * Interface constants: the API and platform base URLs, the member endpoint prefix derived from the
 * API URL, and the device type.
 */
package com.lordavio.lib.constants;

public interface AppConstants {
    String SDK_API_URL = "https://sdk-api.sdkhost.example";//正式服API
    String PLATFORM_URL = "https://platform-api.sdkhost.example";
    String BASIC_UIC_URL = SDK_API_URL + "/member/";

    String GAME_VERSION = "";//游戏版本号，预留

    //添加sdk支持的游戏设备类型,不同设备的和cp没关系
    String DEVICE_TYPE = "2";
}
