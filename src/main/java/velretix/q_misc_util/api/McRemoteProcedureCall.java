/*
 * Server side of the remote procedure calls: resolves "package.Class.Nested.method", finds the
 * public static method whose first parameter takes the player and whose other parameters fit the
 * sent arguments (UUID, String, int, boolean, double, Vec3, ResourceKey, CompoundTag...), and runs it.
 */
package velretix.q_misc_util.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.server.level.ServerPlayer;

import velretix.q_misc_util.Helper;

public class McRemoteProcedureCall {
	public static void invoke(ServerPlayer player, String methodPath, Object[] args) {
		int dot = methodPath.lastIndexOf('.');
		Class<?> clazz = resolveClass(methodPath.substring(0, dot));
		String methodName = methodPath.substring(dot + 1);
		Object[] fullArgs = new Object[args.length + 1];
		fullArgs[0] = player;
		System.arraycopy(args, 0, fullArgs, 1, args.length);
		if (clazz != null) {
			for (Method method : clazz.getMethods()) {
				if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterCount() == fullArgs.length
				) {
					try {
						method.invoke(null, fullArgs);
						return;
					}
					catch (IllegalArgumentException e) {
						// the argument types do not fit this overload; try the next one
					}
					catch (ReflectiveOperationException e) {
						Helper.LOGGER.error("Remote call {} failed", methodPath, e.getCause());
						return;
					}
				}
			}
		}
		Helper.LOGGER.error("Cannot find remote callable {}", methodPath);
	}
	
	// "a.b.Outer.Inner" is tried as written, then with the last dots turned into '$'.
	private static Class<?> resolveClass(String name) {
		while (true) {
			try {
				return Class.forName(name);
			}
			catch (ClassNotFoundException e) {
				int dot = name.lastIndexOf('.');
				if (dot < 0) {
					return null;
				}
				name = name.substring(0, dot) + '$' + name.substring(dot + 1);
			}
		}
	}
}
