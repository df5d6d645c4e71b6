package ir.fenrinia;

/**
 * EventBus event posted by the sh_audio_view that starts playing; every other one pauses.
 */
public class setPausEvent {
    public String id;

    public setPausEvent(String id) {
        this.id = id;
    }
}
