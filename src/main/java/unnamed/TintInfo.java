package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

// 用于存储与着色相关信息的数据容器
public class TintInfo {

    // android.content.res.ColorStateList 包含颜色状态列表
    public ColorStateList tintList;
    // android.graphics.PorterDuff.Mode 这是用于合成颜色的混合模式。
    public PorterDuff.Mode tintMode;
    // hasTintList 用于指示是否存在着色颜色列表
    public boolean hasTintList;
    // 用于指示着色模式是否存在
    public boolean hasTintMode;
}
