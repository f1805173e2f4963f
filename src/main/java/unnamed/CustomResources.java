/*
 * Empty BaseResources subclass; WrappedContext.checkContext tests resources against this type.
 */
package unnamed;

public class CustomResources extends BaseResources {
}
