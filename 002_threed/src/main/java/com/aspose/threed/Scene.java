/*
 * Holds one scene's object library, animation clips, sub-scenes, asset info and root node, and
 * moves the scene to and from streams and files through the codec layer. ensureProperties builds
 * every collection and subscribes handlers: adding an object to the library makes this scene its
 * owner and mirrors animation clips into the clip list, and removal undoes both. The open
 * overloads settle a file format (given, already in the load options, or detected from the data)
 * and pass an ImportContext to Codecs.Guards.load. The save overloads build or check save options
 * and call Codecs.Guards.save, and fromFile and fromStream each create an empty scene and run the
 * matching open.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;
import com.aspose.threed.utils.EventCallback;
import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.MulticastEvent;
import com.aspose.threed.utils.Stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Summary:
//     Object Scene is the top entry object of 3d scene,it contains all the data and
//     entity structure of a scene.
/** * Object Scene is the top entry object of 3d scene,it contains all the data and
 entity structure of a scene.  */
public  class Scene extends SceneObject {
    public static final String VERSION = "23.11.1";
    /** * Constructor  */
    public Scene () {
        // Delegates to the two-argument constructor with no parent, so the new scene is not
        // registered as anyone's sub-scene.
        this((Scene)null, "");
    }

    /**
     * Constructor
     * @param entity
     */
    public Scene (Entity entity) {
        this((Scene)null, "");
        // The check runs only after the scene is fully built, but a null entity still throws
        // before anything is attached to the root node.
        if (entity == null) {
            throw new IllegalArgumentException("Argument entity cannot be null");
        }
        // Wraps the entity in a new child of the root node, so the scene starts with one node
        // holding it.
        getRootNode().createChildNode(entity);
    }

    /**
     * Every object owned by the scene; its add and remove handlers, set in ensureProperties, keep
     * each object's scene field and the clip list in step with it.
     */
    private ObservableList<A3DObject> library;
    /**
     * Filled by the four-argument constructor of each child scene that names this scene as its
     * parent.
     */
    private List<Scene> subScenes;
    /** Get the list of sub-scenes. */
    public List<Scene> getSubScenes() { return subScenes; }

    /**
     * All A3DObject belongs to this scene.
     */
    public List<A3DObject> getLibrary() {
        // Returns the live observable list, so adds and removes made by callers run the handlers
        // set up in ensureProperties.
        return library;
    }

    /**
     * Adding a clip here sets its scene field, and removing one also takes it out of the library.
     */
    private ObservableList<AnimationClip> animationClips;

    public List<AnimationClip> getAnimationClips() {
        return animationClips;
    }


    /**
     * Set by createAnimationClip while it is still null, or by the setter; ensureProperties resets
     * it to null.
     */
    private AnimationClip currentAnimationClip;

    VentureLicense ventureLicense;

    public AnimationClip getCurrentAnimationClip() {
        return currentAnimationClip;
    }

    /**
     * Use the given ani as the current animation clip
     * @param value 
     */
    public void setCurrentAnimationClip(AnimationClip value) {
        currentAnimationClip = value;
    }

    /**
     * Get the animation clip by the name. Return null if non exists.
     * @param name 
     * @return
     */
    public AnimationClip getAnimationClip(String name) {
        // A null or empty name matches nothing, so null is returned without scanning.
        if (name== null || name.length() == 0)
            return null;
        // Linear scan in list order with exact, case-sensitive comparison; when names repeat, the
        // first matching clip in the list is returned.
        for (AnimationClip k : animationClips)
        {
            if (name.equals(k.getName()))
            {
                return k;
            }
        }
        return null;
    }

    private AssetInfo assetInfo;

    public AssetInfo getAssetInfo() {
        return assetInfo;
    }

    public void setAssetInfo(AssetInfo value) {
        this.assetInfo = value;
    }

    Collection<Pose> poses;

    public Collection<Pose> getPoses() {
        return poses;
    }

    Collection<Constraint> constraints;


    Node rootNode;

    /** *
     *  Get the root node of the hierarcy
     */    
    public Node getRootNode() {
        return rootNode;
    }

    boolean hasLightChanges;

    /**
     * Resets the scene to a fresh empty state and is called by both the constructor and clear. It
     * replaces each collection with a new one rather than emptying the old one, so no remove
     * handlers run for earlier contents. It also blanks the name and parent scene, which is why
     * the constructor assigns them again afterwards.
     */
    final void ensureProperties()
    {
        properties = null;

        setName("");
        scene = null;
        _objectId = -1;
        currentAnimationClip = null;
        assetInfo = new AssetInfo("");
        animationClips = new ObservableList<AnimationClip> (1);
        // A clip added straight to the clip list only gets its scene field set; it is not put into
        // the library by this handler.
        animationClips.addEvent=MulticastEvent.Subscribe(animationClips.addEvent,
            new EventCallback()
            {
                @Override
                public final void call(Object sender, Object args)
                {
                    Scene scene = Scene.this;
                    ChangeEventArgs change = null;
                    change= (ChangeEventArgs)args;
                    ((AnimationClip)change.item).scene=scene;

                }
            }
        );
                                        // Removing a clip from the clip list also drops it from
                                        // the library.
                                        animationClips.removeEvent=MulticastEvent.Subscribe(animationClips.removeEvent,
            new EventCallback()
            {
                @Override
                public final void call(Object sender, Object args)
                {
                    Scene scene = Scene.this;
                    ChangeEventArgs change = null;
                    change= (ChangeEventArgs)args;
                    scene.library.remove(change.item);

                }
            }
        );
                                                                        subScenes = new ArrayList<Scene>();
        library = new ObservableList<A3DObject> (10);
        // Any SceneObject added to the library takes this scene as owner, and an AnimationClip is
        // also appended to the clip list.
        library.addEvent=MulticastEvent.Subscribe(library.addEvent,
            new EventCallback()
            {
                @Override
                public final void call(Object sender, Object args)
                {
                    Scene scene = Scene.this;
                    ChangeEventArgs change = null;
                    change= (ChangeEventArgs)args;
                    A3DObject obj = (A3DObject)change.item;
                    if (obj instanceof SceneObject)
                    {
                        ((SceneObject)obj).scene = scene;
                    }
                    if (obj instanceof AnimationClip)
                    {
                        scene.animationClips.add((AnimationClip)obj);
                    }

                }
            }
        );

        // Reverse of the add handler: the object's scene reference is cleared and a clip leaves
        // the clip list.
        library.removeEvent=MulticastEvent.Subscribe(library.removeEvent,
            new EventCallback()
            {
                @Override
                public final void call(Object sender, Object args)
                {
                    Scene scene = Scene.this;
                    ChangeEventArgs change = null;
                    change= (ChangeEventArgs)args;
                    A3DObject obj = (A3DObject)change.item;
                    if (obj instanceof SceneObject)
                    {
                        ((SceneObject)obj).scene = null;
                    }
                    if (obj instanceof AnimationClip)
                    {
                        scene.animationClips.remove((AnimationClip)obj);
                    }

                }
            }
        );
                                        // The root node is owned by this scene but is not placed
                                        // in the library.
                                        rootNode = new Node("RootNode");
        rootNode.scene = this;
        rootNode._objectId = -1;
        // The pose and constraint views are built from the library filtered by class, so they must
        // be recreated here once the library has been replaced.
        poses = new ObjectCollectionView<A3DObject, Pose> (library, Pose.class);
        constraints = new ObjectCollectionView<A3DObject, Constraint> (library, Constraint.class);
        hasLightChanges = true;
        fileName = null;
    }

    /**
     * ensureProperties resets this to null.
     */
    String fileName;

    /** *
     *  Create scene from the given file
     */@Deprecated()public Scene(String fileName) throws IOException{
                this((Scene)null, "");
    
        if (fileName == null) {
                throw new IllegalArgumentException("Argument fileName cannot be null");
            }
    
        // Loads with format detection from the content and name, as open(String) does; a missing
        // file makes the constructor throw FileNotFoundException.
        open(fileName);
    }

    /**
     * Builds an empty scene and, when parentScene is given, makes it a sub-scene of that parent.
     */
    public Scene(Scene parentScene, String name) {
        super(name);
                try {
            this.raiseTrialExceptions = new Object[1];
        } catch (Exception _rte) {
            throw new java.lang.RuntimeException(_rte);
        }
        // ensureProperties blanks the name and parent, so the two assignments below must come
        // after it.
        this.ensureProperties();

        this.setName(name);
        this.scene = parentScene;
        if (parentScene != null)
        {
            // Registers this scene in the parent's sub-scene list; with a null parent the scene
            // stays standalone.
            parentScene.subScenes.add(this);
        }
    }

    Object[] raiseTrialExceptions;

    /**
     * Round-trips the scene through memory: it saves the scene with the format's default save
     * options, then loads that output back into this same scene with the format's default load
     * options.
     */
    protected void reloadSceneAs(FileFormat fmt) throws IOException {
        try (MemoryStream stream = new MemoryStream()) {
            Codecs.Guards.save(this, stream, fmt.createSaveOptions(), null);
            LoadOptions lo = fmt.createLoadOptions();
            ImportContext ctx = new ImportContext(this, stream, lo);
            Codecs.Guards.load(ctx, null);
        }
    }

    /**
     * Turns the format into its default load options and defers to the options overload.
     */
    public void open(Stream stream, FileFormat format, Cancellation cancellationToken) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("Argument stream cannot be null");
        }

        if (format == null) {
            throw new IllegalArgumentException("Argument format cannot be null");
        }

        open(stream, format.createLoadOptions(), cancellationToken);
    }

    public void open(Stream stream, FileFormat format) throws IOException {
        open(stream, format, (Cancellation)null);
    }

    public void open(Stream stream, LoadOptions options, Cancellation cancellationToken) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("Argument stream cannot be null");
        }
        if (options == null) {
            throw new IllegalArgumentException("Argument options cannot be null");
        }
        // With no format in the options, detection uses the options' file name and the stream. The
        // detected format is written back into the caller's options object, so reusing that object
        // later skips detection.
        if (options.fileFormat == null)
        {
            FileFormat fileFormat = FormatRegistry.getInstance().detectFormatFromStream(options.getFileName(), stream);
            if (fileFormat == null)
            {
                throw new com.aspose.threed.ImportException(ExceptionMessages.formatDetectionFailed());
            }

            options.fileFormat = fileFormat;
        }

        // The caller's stream is wrapped before being handed to the import context.
        ImportContext ctx = new ImportContext(this, new StreamWrapper(stream), options);
        Codecs.Guards.load(ctx, cancellationToken);
    }

    public void open(Stream stream, LoadOptions options) throws IOException {
        open(stream, options, (Cancellation)null);
    }

    public void open(Stream stream) throws IOException {
        open(stream, (Cancellation)null);
    }

    public void open(Stream stream, Cancellation cancellationToken) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("Argument stream cannot be null");
        }

        // The context starts without options because the format is not yet known; detection reads
        // through it with no file name, and only then are that format's default options attached.
        ImportContext ctx = new ImportContext(this, new StreamWrapper(stream), null);
        FileFormat format = FormatRegistry.getInstance().detectFormatFromContext((String)null, ctx);
        if (format == null)
        {
            throw new com.aspose.threed.ImportException(ExceptionMessages.unknownFormat());
        }

        ctx.setOptions(format.createLoadOptions());
        Codecs.Guards.load(ctx, cancellationToken);
    }

    public void open(String fileName, FileFormat format, Cancellation cancellationToken) throws IOException {
        // Existence is checked first, so a missing path gives FileNotFoundException before any
        // stream is opened.
        if (!Files.exists(Paths.get(fileName))) {
            throw new FileNotFoundException(ExceptionMessages.fileNotFound());
        }

        // try-with-resources closes the file stream once loading finishes or fails.
        try (Stream stream = new FileStream(fileName, 1, 1)) {
            LoadOptions options = format.createLoadOptions();
            // The file name is recorded in the fresh options before delegating, so it reaches the
            // load.
            options.setFileName(fileName);
            open(stream, options, cancellationToken);
        }
    }

    public void open(String fileName, FileFormat format) throws IOException {
        open(fileName, format, (Cancellation)null);
    }

    public void open(String fileName, LoadOptions options) throws IOException {
        open(fileName, options, (Cancellation)null);
    }

    public void open(String fileName, LoadOptions options, Cancellation cancellationToken) throws IOException {
        if (!Files.exists(Paths.get(fileName))) {
            throw new FileNotFoundException(ExceptionMessages.fileNotFound());
        }

        try (Stream stream = new FileStream(fileName, 1, 1)) {
            // The file name is set on the caller's own options object, which keeps it after the
            // call.
            options.setFileName(fileName);
            open(stream, options, cancellationToken);
        }
    }

    public void open(String fileName) throws IOException {
        open(fileName, (Cancellation)null);
    }

    public void open(String fileName, Cancellation cancellationToken) throws IOException {
        if (!Files.exists(Paths.get(fileName))) {
            throw new FileNotFoundException(ExceptionMessages.fileNotFound());
        }

        try (Stream stream = new FileStream(fileName, 1, 1)) {
            ImportContext ctx = new ImportContext(this, new StreamWrapper(stream), null);

            // Unlike the stream overload, detection here also gets the file name, so the name can
            // take part in choosing the format.
            FileFormat format = FormatRegistry.getInstance().detectFormatFromContext(fileName, ctx);
            if (format == null)
            {
                throw new com.aspose.threed.ImportException(ExceptionMessages.unknownFormat());
            }

            LoadOptions options = format.createLoadOptions();
            ctx.setOptions(options);
            options.setFileName(fileName);
            Codecs.Guards.load(ctx, cancellationToken);
        }
    }

    /**
     * Each fromStream and fromFile variant creates a new empty scene, runs the matching open on it
     * and returns it; if loading throws, the exception propagates and no scene is returned.
     */
    public static Scene fromStream(Stream stream, FileFormat format, Cancellation cancellationToken) throws IOException {
        Scene scene = new Scene();
        scene.open(stream, format, cancellationToken);
        return scene;
    }

    public static Scene fromStream(Stream stream, FileFormat format) throws IOException {
        return fromStream(stream, format, (Cancellation)null);
    }

    public static Scene fromStream(Stream stream, LoadOptions options, Cancellation cancellationToken) throws IOException {
        Scene scene = new Scene();
        scene.open(stream, options, cancellationToken);
        return scene;
    }

    public static Scene fromStream(Stream stream, LoadOptions options) throws IOException {
        return fromStream(stream, options, (Cancellation)null);
    }

    public static Scene fromStream(Stream stream, Cancellation cancellationToken) throws IOException {
        Scene scene = new Scene();
        scene.open(stream, cancellationToken);
        return scene;
    }

    public static Scene fromStream(Stream stream) throws IOException {
        return fromStream(stream, (Cancellation)null);
    }

    public static Scene fromFile(String fileName, FileFormat format, Cancellation cancellationToken) throws IOException {
        Scene scene = new Scene();
        scene.open(fileName, format, cancellationToken);
        return scene;
    }

    public static Scene fromFile(String fileName, FileFormat format) throws IOException {
        return fromFile(fileName, format, (Cancellation)null);
    }

    public static Scene fromFile(String fileName, LoadOptions options, Cancellation cancellationToken) throws IOException {
        Scene scene = new Scene();
        scene.open(fileName, options, cancellationToken);
        return scene;
    }

    public static Scene fromFile(String fileName, LoadOptions options) throws IOException {
        return fromFile(fileName, options, (Cancellation)null);
    }

    public static Scene fromFile(String fileName) throws IOException {
        return fromFile(fileName, (Cancellation)null);
    }

    public static Scene fromFile(String fileName, Cancellation cancellationToken) throws IOException {
        Scene scene = new Scene();
        scene.open(fileName, cancellationToken);
        return scene;
    }

    /** *
     * Reset this scene to empty
     */public void clear(){
    // Rebuilds every collection and the root node, and also clears the name, parent scene, asset
    // info and current clip.
    ensureProperties();
    }

    public AnimationClip createAnimationClip(String name){
        if (name == null)
        {
            throw new IllegalArgumentException(ExceptionMessages.nameIsNull());
        }

        AnimationClip ac = new AnimationClip(name);
        // Adding through the clip list runs its add handler, which sets the clip's scene.
        this.animationClips.add(ac);
        // Only a clip created while none is current becomes current: creating "Walk" then "Run" on
        // a new scene leaves "Walk" current.
        if (currentAnimationClip == null)
        {
            currentAnimationClip = ac;
        }

        return ac;
    }

    public void save(Stream stream, FileFormat format) throws IOException {
        save(stream, format, (Cancellation)null);
    }

    /**
     * Turns the format into its default save options and defers to the options overload.
     */
    public void save(Stream stream, FileFormat format, Cancellation cancellationToken) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("Argument stream cannot be null");
        }
        if (format == null) {
            throw new IllegalArgumentException("Argument format cannot be null");
        }
        this.save(stream, format.createSaveOptions(), cancellationToken);
    }

    public void save(Stream stream, SaveOptions options) throws IOException {
        save(stream, options, (Cancellation)null);
    }

    public void save(Stream stream, SaveOptions options, Cancellation cancellationToken) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("Argument stream cannot be null");
        }
        if (options == null) {
            throw new IllegalArgumentException("Argument options cannot be null");
        }
        // Save options must already name a format; unlike loading, no detection is attempted.
        if (options.fileFormat == null)
        {
            throw new IllegalStateException(ExceptionMessages.formatNotSpecified());
        }
        Codecs.Guards.save(this, stream, options, cancellationToken);
    }

    /** *
     * Save current scene into the given file,the file format is determined by the extension of output file.<param name="fileName">Name of the file.</param>
     */public void save(String fileName) throws IOException{
    if (fileName == null || fileName.length() == 0){
                throw new IllegalArgumentException("File name must be specified");
    }

        // The format comes only from the extension; a name whose extension maps to no format, or
        // to one that cannot export, throws before any file stream is created.
        String fileExtension = AsposeUtils.getFileExtension(fileName);
        FileFormat fileFormat = FileFormat.getFormatByExtension(fileExtension);
        if (fileFormat == null || !fileFormat.getCanExport())
        {
            throw new IllegalStateException("Unsupported file format to save");
        }

        save(fileName, fileFormat, (Cancellation)null);
    }

    public void save(String fileName, FileFormat format) throws IOException {
        save(fileName, format, (Cancellation)null);
    }

    public void save(String fileName, FileFormat format, Cancellation cancellationToken) throws IOException {
        // Checked before the file stream is created, so a null format fails without opening the
        // file.
        if (format == null) {
            throw new IllegalArgumentException("Argument format cannot be null");
        }

        // try-with-resources closes the stream when saving ends, whether it succeeds or throws.
        try (Stream stream = new FileStream(fileName, 0)) {
            SaveOptions options = format.createSaveOptions();
            options.setFileName(fileName);
            save(stream, options, cancellationToken);
        }
    }

    public void save(String fileName, SaveOptions options) throws IOException {
        save(fileName, options, (Cancellation)null);
    }

    public void save(String fileName, SaveOptions options, Cancellation cancellationToken) throws IOException {
        if (options == null) {
            throw new IllegalArgumentException("Argument config cannot be null");
        }
        try (Stream stream = new FileStream(fileName, 0)) {
            // The target file name is recorded on the caller's options before writing, and it
            // stays there after the call.
            options.setFileName(fileName);
            save(stream, options, cancellationToken);
        }
    }
}
