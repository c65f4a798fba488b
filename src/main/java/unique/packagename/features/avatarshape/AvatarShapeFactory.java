/*
 * Picks the avatar shape: the kind is a fixed local constant, so create returns a new
 * RectangleAvatarShape on each call.
 */
package unique.packagename.features.avatarshape;

/**
 * 
 * Creates appropriate shape for avatar
 * 
 * 
 */
@Deprecated
public final class AvatarShapeFactory {
    /**
     * 
     * 
     * @return appropriate shape
     */
    public static AvatarShape create() {
        AvatarShape shape = null;

        // Setting this to CIRCLE makes create build a CircleAvatarShape instead.
        final AvatarShape.type type = AvatarShape.type.RECTANGLE;

        switch (type) {
            case RECTANGLE:
                shape = new RectangleAvatarShape();
                break;
            case CIRCLE:
                shape = new CircleAvatarShape();
                break;
            default:
                break;
        }

        return shape;
    }
}
