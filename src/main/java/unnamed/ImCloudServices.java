/*
 * Holds the four IM cloud services in volatile fields so that other threads see each swap at once.
 * a(manager) fills them from the manager, or sets all four to null when it is given null.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMManager;
import com.alibaba.android.ark.AIMMediaService;
import com.alibaba.android.ark.AIMMsgService;

/** The IM cloud's services for the signed-in user: all null while logged out. */
public class ImCloudServices {

    public volatile AIMConvService c;
    public volatile AIMMsgService d;
    public volatile AIMMediaService e;
    public volatile AIMGroupService f;

    void a(AIMManager manager) {
        c = manager == null ? null : manager.getConvService();
        d = manager == null ? null : manager.getMsgService();
        e = manager == null ? null : manager.getMediaService();
        f = manager == null ? null : manager.getGroupService();
    }
}
