/*
 * Puts the classes of a dex or jar file in front of those of the class loader that loaded
 * DexPatcher. It builds a DexClassLoader for the file and reads the dexElements arrays from both
 * loaders' pathList objects through reflection. It joins them with the new elements first and
 * writes the joined array back into the original loader's pathList. Android searches dexElements
 * in order, so a class not yet loaded is taken from the new file when both contain it.
 */
package com.sohu.android.plugin.sohufix;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Array;

public class DexPatcher {

    private static PathClassLoader getPathClassLoader() {
        // Assumes DexPatcher was loaded by a PathClassLoader; any other loader makes this cast
        // throw ClassCastException.
        return (PathClassLoader) (DexPatcher.class.getClassLoader());
    }

    private static Object getDexElements(Object obj) throws NoSuchFieldException, IllegalAccessException {
        return ReflectUtils.getField(obj, obj.getClass(), "dexElements");
    }

    private static Object concatArrays(Object firstArray, Object secondArray) {
        // The result takes the first array's component type; sizes 2 and 3 give five slots, the
        // first array's items at 0..1 and the second's at 2..4.
        Class<?> localClass = firstArray.getClass().getComponentType();
        int sizeOfFirst = Array.getLength(firstArray);
        int sizeOfSecond = Array.getLength(secondArray);

        // copy array
        Object result = Array.newInstance(localClass, sizeOfFirst + sizeOfSecond);
        for (int i = 0; i < sizeOfFirst + sizeOfSecond; ++i) {
            Array.set(result, i, i < sizeOfFirst ? Array.get(firstArray, i) : Array.get(secondArray, i - sizeOfFirst));
        }

        return result;

    }

    public static void injectDex(String dexPath, String optimizedDirectory) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        // The file path is also passed as the native library path, and the app loader serves as
        // parent.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, dexPath, getPathClassLoader());
        Object dexElementsField = getDexElements(getPathList(dexClassLoader));
        Object oldElementsField = getDexElements(getPathList(getPathClassLoader()));
        // The new elements go first, which is what puts the patch ahead of the app's own classes.
        Object allElementsField = concatArrays(dexElementsField, oldElementsField);
        Object parentPathList = getPathList(getPathClassLoader());
        ReflectUtils.setField(parentPathList, parentPathList.getClass(), "dexElements", allElementsField);
    }

    private static Object getPathList(Object obj) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        // pathList is declared on BaseDexClassLoader, and getDeclaredField ignores inherited
        // fields, so the lookup names that class rather than the loader's own class.
        return ReflectUtils.getField(obj, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }
}
