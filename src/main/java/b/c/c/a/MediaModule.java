package b.c.c.a;

/**
 * The app's media module; MyApp registers it by name with b.c.e.DeviceUtils.
 */
public class MediaModule {
}
