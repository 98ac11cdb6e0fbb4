/*
 * Calls SharedPreferences methods that may be absent, looking each up once by reflection. It falls
 * back when a lookup failed or a call throws. apply falls back to commit. String-set reads and
 * writes fall back to a single string, coded by StringSetCodec, under the same key.
 */
package org.calsato.prefs;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public abstract class PrefsCompat {

	// looked up by reflection so older platforms fall back to commit() and encoded strings
	private static final Method applyMethod = findMethod(SharedPreferences.Editor.class, "apply");
	private static final Method getStringSetMethod = findMethod(SharedPreferences.class, "getStringSet",  String.class, Set.class);
	private static final Method putStringSetMethod = findMethod(SharedPreferences.Editor.class, "putStringSet", String.class, Set.class);
	
	/**
	 * Turns a missing method and every reflection failure, including an exception thrown by the
	 * target, into NoSuchMethodException. That is the one signal callers use to pick their
	 * fallback.
	 */
	public static <T> T invoke(Method method, Object receiver, Object ... args) throws NoSuchMethodException {
	if(method == null) {
		throw new NoSuchMethodException();
	}
	try {
		return (T) method.invoke(receiver, args);
	} catch(IllegalAccessException ex) {
		throw new NoSuchMethodException(method.getName());
	} catch(InvocationTargetException ex) {
		throw new NoSuchMethodException(method.getName());
	} catch(IllegalArgumentException ex) {
		throw new NoSuchMethodException(method.getName());
	}
}
	
	/**
	 * Returns null rather than throwing when the method is absent.
	 */
	private static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes){
		Method m = null; 
		try {
			m = clazz.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException ex) {}
		return m;
	}
   
    public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defaultVal){
        
        Set<String> s;
        try{
        	s = (Set<String>) invoke(getStringSetMethod, prefs, key, defaultVal);
        }catch(NoSuchMethodException ex){
            // Fallback reads the encoded string; a missing key gives defaultVal.
            String encoded = prefs.getString(key, null);
            if( encoded == null )
            	s = defaultVal;
            else
            	s = StringSetCodec.decode(encoded);
        }
        
        return s;
    }
    
    public static void apply(SharedPreferences.Editor edit) {
    	try{
        	invoke(applyMethod, edit);
        }catch(NoSuchMethodException ex){
            // Also reached if apply itself threw, since invoke maps that to NoSuchMethodException.
            edit.commit();
        }
	}
    
    public static void putStringSet(SharedPreferences.Editor edit, String key, Set<String> val){
        try{
        	invoke(putStringSetMethod, edit, key, val);
        }catch(NoSuchMethodException ex){
            edit.putString(key, StringSetCodec.encode(val));
        }
               
	}

}
