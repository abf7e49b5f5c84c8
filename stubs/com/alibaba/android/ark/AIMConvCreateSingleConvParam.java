/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: what a one-to-one conversation is made of. */
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.HashMap;

public class AIMConvCreateSingleConvParam {
    public String bizType;
    public HashMap<String, String> ext;
    public ArrayList<AIMUserId> uids;
}
