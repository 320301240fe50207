/*
 * Keeps a transform as separate translation, quaternion rotation and scaling, plus optional
 * rotation and scaling pivots given as Euler angles, and composes them into a matrix on demand.
 * Getters return values through Struct.byVal or clone, and setters write into the fields this
 * object owns through copyFrom. The pre-rotation, post-rotation, rotation offset and scaling
 * offset values are stored and returned, but toMatrix and createKeyframe never read them. Setting
 * a matrix or Euler angles directly throws, so rotation can only be set as a quaternion.
 */
package com.aspose.threed;

final class DefaultTransformImpl extends TransformImpl {
  private Vector3 preRotation = null;
  private Vector3 scalingPivot = null;

  private Vector3 translation = new Vector3();
  private Vector3 scaling = new Vector3();
  private Quaternion rotation = new Quaternion();

  /**
   * Starts from the identity rotation and unit scaling, and passes 1 to the base constructor.
   */
  public DefaultTransformImpl() {
    super(1);
    this.rotation = Struct.byVal(Quaternion.IDENTITY);
    TransformMatrices.setOne(scaling);
  }

  /**
   * Clears both pivots so that toMatrix treats them as identity, and restores zero translation,
   * identity rotation and unit scaling. The pre-rotation, post-rotation and offset fields keep
   * their values.
   */
  @Override
  public final void reset() {
    this.preRotation = null;
    this.scalingPivot = null;
    TransformMatrices.setZero(translation);
    TransformMatrices.setIdentity(rotation);
    TransformMatrices.setOne(scaling);
  }

  @Override
  public final Matrix4 toMatrix() {
    // translation x (pre-rotation x rotation x post-rotation) x scaling
    Quaternion rotationPivot = Struct.byVal(this.preRotation != null ? toQuaternion(this.preRotation) : Quaternion.IDENTITY);
    // A missing pivot is treated as the identity quaternion, and a present one is read as Euler
    // angles in degrees.
    Quaternion scalingPivot = Struct.byVal(this.scalingPivot != null ? toQuaternion(this.scalingPivot) : Quaternion.IDENTITY);
    // The order matters: the rotation pivot, then the stored rotation, then the scaling pivot are
    // concatenated into one rotation, and any other order gives a different orientation.
    Quaternion finalRotation = rotationPivot.concat(this.rotation).concat(scalingPivot);
    return Matrix4.mul(Matrix4.mul(TransformMatrices.translation(this.translation), finalRotation.toMatrix()), TransformMatrices.scale(this.scaling));
  }

  @Override
  public final void setMatrix(Matrix4 value) {
    // Always throws IllegalStateException, so callers must set translation, rotation and scaling
    // separately.
    throw new IllegalStateException();
  }

  @Override
  protected final TransformImpl createKeyframe(int type) {
    if (type == 0) {
      TransformState state = new TransformState();
      state.setScalingPivot(this.scalingPivot);
      state.setRotationPivot(this.preRotation);
      state.setTranslation(this.translation);
      state.setScaling(this.scaling);
      // The stored quaternion is turned into Euler angles and then converted to degrees.
      state.setEulerRotation(MathUtils.toDegree(this.rotation.eulerAngles()));
      return state;
    } else {
      MatrixTransform transform = new MatrixTransform();
      transform.setMatrix(this.toMatrix());
      return transform;
    }
  }

  @Override
  public final Vector3 getRotationPivot() {
    return (preRotation == null) ? null : preRotation.clone();
  }

  @Override
  public final void setRotationPivot(Vector3 value) {
    this.preRotation = (value == null) ? null : value.clone();
  }

  @Override
  public final Vector3 getScalingPivot() {
    return (scalingPivot == null) ? null : scalingPivot.clone();
  }

  @Override
  public final void setScalingPivot(Vector3 value) {
    this.scalingPivot = (value == null) ? null : value.clone();
  }

  @Override
  public final Vector3 getScaling() {
    return Struct.byVal(this.scaling);
  }

  @Override
  public final void setScaling(Vector3 value) {
    this.scaling.copyFrom(value);
  }

  @Override
  public final Vector3 getTranslation() {
    return Struct.byVal(this.translation);
  }

  @Override
  public final void setTranslation(Vector3 value) {
    this.translation.copyFrom(value);
  }

  /**
   * Only the getter and setter below use this field, and toMatrix ignores it.
   */
  private Vector3 preRotationEuler = new Vector3();

  @Override
  public final Vector3 getPreRotation() {
    return Struct.byVal(this.preRotationEuler);
  }


  @Override
  public final void setPreRotation(Vector3 value) {
    this.preRotationEuler.copyFrom(value);
  }

  private Vector3 postRotationEuler = new Vector3();

  @Override
  public final Vector3 getPostRotation() {
    return Struct.byVal(this.postRotationEuler);
  }


  @Override
  public final void setPostRotation(Vector3 value) {
    this.postRotationEuler.copyFrom(value);
  }

  private Vector3 rotationOffset = new Vector3();

  @Override
  public final Vector3 getRotationOffset() {
    return Struct.byVal(this.rotationOffset);
  }


  @Override
  public final void setRotationOffset(Vector3 value) {
    this.rotationOffset.copyFrom(value);
  }

  private Vector3 scalingOffset = new Vector3();

  @Override
  public final Vector3 getScalingOffset() {
    return Struct.byVal(this.scalingOffset);
  }


  @Override
  public final void setScalingOffset(Vector3 value) {
    this.scalingOffset.copyFrom(value);
  }


  @Override
  public final Vector3 getEulerRotation() {
    // The angles are computed from the quaternion on each call, so they can differ from the angles
    // used to build it, because several Euler triples describe the same rotation.
    return MathUtils.toDegree(this.rotation.eulerAngles());
  }

  @Override
  public final void setEulerRotation(Vector3 value) {
    // Always throws IllegalStateException; rotation must be set as a quaternion through
    // setRotation.
    throw new IllegalStateException();
  }

  @Override
  public final Quaternion getRotation() {
    return Struct.byVal(this.rotation);
  }


  @Override
  public final void setRotation(Quaternion value) {
    this.rotation.copyFrom(value);
  }

  /**
   * Reads the vector as Euler angles in degrees, converts them to radians and builds the
   * quaternion from x, y and z.
   */
  private static Quaternion toQuaternion(Vector3 value) {
    Vector3 rad = MathUtils.toRadian(value);
    return Quaternion.fromEulerAngle(rad.x, rad.y, rad.z);
  }
}
