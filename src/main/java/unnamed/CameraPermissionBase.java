/*
 * Permission activity base with a default request code of 0 and a callback interface for
 * validating request codes.
 */
package unnamed;

public class CameraPermissionBase extends BasePermissionActivity {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    public interface RequestCodeValidator {
        void validateRequestPermissionsRequestCode(int requestCode);
    }
}
