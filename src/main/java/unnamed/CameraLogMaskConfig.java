/*
 * Reads and rewrites two flag bits inside the persist.vendor.camlog.logmask property to get or set
 * a camera log enable type of 0, 1 or 2. A property that reads as null is treated as 0 in both
 * methods.
 */
package unnamed;

import com.alravio.catchlog.exception.ReadNullSysPropException;

public class CameraLogMaskConfig extends SysPropModule {
  public Pair<String, Integer> keyValue;

  public int getLogEnableType() {
    long logMask;
    try {
      logMask = SysPropAccess.read("persist.vendor.camlog.logmask", long.class);
    } catch (ReadNullSysPropException e) {
      e.printStackTrace();
      logMask = 0L;
    }
    int type = 0;
    // Bit 62 wins over bit 61, so a mask with both bits set reports 2; a mask with neither reports
    // 0.
    if ((logMask & 0x4000000000000000L) != 0) { // 4611686018427387904L
      type = 2;
    } else if ((logMask & 0x2000000000000000L) != 0) { // 2305843009213693952L
      type = 1;
    }

    Logger.log("j2", "getLogEnableType=" + type);
    return type;
  }

  public void setLogStatus(int status) {
    long logMask;
    try {
      logMask = SysPropAccess.read("persist.vendor.camlog.logmask", long.class);
    } catch (ReadNullSysPropException e) {
      e.printStackTrace();
      logMask = 0L;
    }
    Logger.log("j2", "start status = " + status + "; code = " + logMask);

    switch (status) {
      case 1:
        // & binds before |, so bits 61 and 62 are cleared first and then one of them is set. For
        // example, status 2 on 0x2000000000000005 gives 0x4000000000000005. Any status other than
        // 1 or 2 leaves both bits cleared, and all other bits are kept.
        logMask = logMask & 0x9FFFFFFFFFFFFFFFL | 0x2000000000000000L;
        break;
      case 2:
        logMask = logMask & 0x9FFFFFFFFFFFFFFFL | 0x4000000000000000L;
        break;
      default:
        logMask = logMask & 0x9FFFFFFFFFFFFFFFL;
    }

    Logger.log("j2", "end status = " + status + "; code = " + logMask);
    this.writeSysProp("persist.vendor.camlog.logmask", logMask);
  }

  @Override
  public String[] getPropKeys() {
    return new String[] {"persist.vendor.camlog.logmask"};
  }
}
