/*
 * Stand-in for GrantableRequest of the PermissionsDispatcher library (package
 * permissions.dispatcher): the served artifact lacks the form this app uses, so it is written here
 * with only the member called.
 */
package permissions.dispatcher;

/**
 * A request deferred until its permission is granted; grant() carries it out.
 */
public interface GrantableRequest {
    /**
     * The library's GrantableRequest extends PermissionRequest; this one extends nothing.
     */
    void grant();
}
