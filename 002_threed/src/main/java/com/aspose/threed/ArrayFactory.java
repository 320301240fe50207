package com.aspose.threed;

import java.lang.reflect.Array;

/**
 * The base createArray, newElement and elementType throw, so they must be overridden before use;
 * create and newArray go through them.
 */
class ArrayFactory<T>
{
    /**
     * Value factory for FVector3. Arrays never start with null slots, and copies go element by
     * element through Struct.byVal instead of sharing references with the input.
     */
    public static final ArrayFactory<FVector3> fVector3Factory = new ArrayFactory<FVector3>() {
        @Override
        public final Object createArray(int k) {
            FVector3[] fVector3s = new FVector3[k];
            // Allocating a default object per slot makes createArray cost grow with k.
            // createArray(1000) performs 1000 constructions besides the array itself.
            for (int i = 0; i < fVector3s.length; i++) {
                fVector3s[i] = new FVector3();
            }
            return fVector3s;
        }

        @Override
        public final Class<FVector3> elementType() {
            return FVector3.class;
        }

        @Override
        public final Object newElement() {
            return new FVector3();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            FVector3[] fVector3s = new FVector3[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                fVector3s[i] = Struct.byVal((FVector3) arg0[i]);
            }
            return fVector3s;
        }
    };
    /**
     * Value factory for FVector4. As with the other vector factories here, no slot of a created
     * array is null.
     */
    public static final ArrayFactory<FVector4> fVector4Factory = new ArrayFactory<FVector4>() {
        @Override
        public final Object createArray(int k) {
            FVector4[] fVector4s = new FVector4[k];
            for (int i = 0; i < fVector4s.length; i++) {
                fVector4s[i] = new FVector4();
            }
            return fVector4s;
        }

        @Override
        public final Class<FVector4> elementType() {
            return FVector4.class;
        }

        @Override
        public final Object newElement() {
            return new FVector4();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            FVector4[] fVector4s = new FVector4[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                fVector4s[i] = Struct.byVal((FVector4) arg0[i]);
            }
            return fVector4s;
        }
    };
    /**
     * Value factory for Vector2. Pre-filled arrays, new default elements, and element-wise
     * Struct.byVal copies.
     */
    public static final ArrayFactory<Vector2> vector2Factory = new ArrayFactory<Vector2>() {
        @Override
        public final Object createArray(int k) {
            Vector2[] vector2s = new Vector2[k];
            for (int i = 0; i < vector2s.length; i++) {
                vector2s[i] = new Vector2();
            }
            return vector2s;
        }

        @Override
        public final Class<Vector2> elementType() {
            return Vector2.class;
        }

        @Override
        public final Object newElement() {
            return new Vector2();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            Vector2[] vector2s = new Vector2[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                vector2s[i] = Struct.byVal((Vector2) arg0[i]);
            }
            return vector2s;
        }
    };

    public T create()
    {
        return (T) newElement();
    }

    public Object create(int length)
    {
        return createArray(length);
    }

    public T[] newArray(int length)
    {
        return (T[]) createArray(length);
    }

    /** The elements copied into an array of the element type. */
    public T[] wrap(Object[] elements)
    {
        T[] result = (T[]) Array.newInstance(elementType(), elements.length);
        System.arraycopy(elements, 0, result, 0, elements.length);
        return result;
    }

    public Object newElement()
    {
        throw new NotImplementedException();
    }

    public Object createArray(int length)
    {
        throw new NotImplementedException();
    }

    public Class<T> elementType()
    {
        throw new NotImplementedException();
    }

    /**
     * An empty input is returned itself, not copied. The array type comes from src[0]'s runtime
     * class, so a null first element fails.
     */
    public Object[] copyOf(Object[] src)
    {
        if (src.length == 0)
        {
            return (T[]) src;
        }
        T[] copy = (T[]) Array.newInstance(src[0].getClass(), src.length);
        for (int i = 0; i < src.length; i++)
        {
            copy[i] = (T) src[i];
        }

        return copy;
    }

    /**
     * True when type equals elementType or derives from it.
     */
    public final boolean isAssignableTo(Class<?> type)
    {
        return elementType().isAssignableFrom(type);
    }
}
