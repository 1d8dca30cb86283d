/*
 * Derives bean names from annotations: a non-empty name member wins, otherwise the class's short
 * name with a lowercase first letter is used.
 */
package galrelia;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ConfigurerHelper {

	/*
	 * 决定注册Bean时使用的名字。 先搜索由name属性指定的名字，如果找不到name属性，
	 * 可以解析出服务类的名字，然后再决定Bean的名字
	 */
	public static String getName(Annotation annotation, Class<?> clazz) {
		Method nameMethod = getNameMethod(annotation);
		String name = getNameFromMethod(annotation, nameMethod);
		// An absent name member and an empty string both fall back to the derived name.
		if (name == null || name.length() == 0) {
			name = createName(clazz);
		}
		return name;
	}

	private static String getNameFromMethod(Annotation annotation, Method nameMethod) {
		if (nameMethod != null) {
			try {
				return (String)nameMethod.invoke(annotation);
			} catch (Exception e) {
				// A failing or non-String name member is rethrown unchecked instead of falling
				// back.
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	private static Method getNameMethod(Annotation annotation) {
		try {
			return annotation.getClass().getDeclaredMethod("name");
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	// 解析出服务类的名字，然后再决定Bean的名字
	private static String createName(Class<?> clazz) {
		String name = getShortClassName(clazz);
		// "com.acme.FooService" yields "fooService"; a nested "com.acme.Outer$Inner" yields
		// "outer.Inner".
		name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		return name;
	}

	private static String getShortClassName(Class<?> clazz) {
		char[] chars = clazz.getName().toCharArray();
		int lastDot = 0;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '.') {
				// Only original dots move lastDot, so '$' separators rewritten as dots after it
				// stay inside the short name.
				lastDot = i + 1;
			} else if (chars[i] == '$') {
				chars[i] = '.';
			}
		}
		return new String(chars, lastDot, chars.length - lastDot);
	}
}
