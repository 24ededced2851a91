package com.tridium.web.rpc;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.registry.ModuleInfo;
import javax.baja.registry.TypeInfo;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * RPCs for listing modules and types from the registry.
 */
@NiagaraType
public class BRegistryRpc
  extends BObject
{
  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRegistryRpc.class);
  
  /**
   * List the modules matching the given criteria
   */
  @NiagaraRpc(permissions = "unrestricted", transports = { @Transport(type = TransportType.box),  @Transport(type = TransportType.web) })
  public static JSONArray listModules(boolean withTypesOnly, boolean showInterface, boolean showAbstract, String targetType, Context cx)
  {
    final Stream<ModuleInfo> infos = listModules(withTypesOnly, showInterface, showAbstract, targetType);
    return toJsonArray(infos.map(BRegistryRpc::toJson));
  }

  /**
   * List the types of each given module matching the given criteria, keyed by module name
   */
  @NiagaraRpc(permissions = "unrestricted", transports = { @Transport(type = TransportType.box),  @Transport(type = TransportType.web) })
  public static JSONObject listTypesForModules(List<String> moduleNames, boolean showInterface, boolean showAbstract, String targetType, Context cx)
  {
    JSONObject object = new JSONObject();
    // moduleNames must not be null. A repeated name is listed again and overwrites the same key.
    for (String module : moduleNames)
    {
      JSONArray typesForModule = listTypesForModule(module, showInterface, showAbstract, targetType, cx);
      object.put(module, typesForModule);
    }
    return object;
  }

  /**
   * List the types in a given module matching the given criteria
   */
  @NiagaraRpc(permissions = "unrestricted", transports = { @Transport(type = TransportType.box),  @Transport(type = TransportType.web) })
  public static JSONArray listTypesForModule(String moduleName, boolean showInterface, boolean showAbstract, String targetType, Context cx)
  {
    // One module name can match several module parts. Their types are merged and sorted again as a
    // whole.
    final Stream<TypeInfo> types = Arrays.stream(Sys.getRegistry().getModules(moduleName))
                        .map(moduleInfo -> listTypesForModule(moduleInfo, showInterface, showAbstract, targetType))
                        .flatMap(Function.identity())
                        .sorted(BY_TYPE_SPEC);
    return toJsonArray(types.map(typeInfo -> toJson(typeInfo, cx)));
  }

  /**
   * List all types matching the given criteria
   */
  @NiagaraRpc(permissions = "unrestricted", transports = { @Transport(type = TransportType.box),  @Transport(type = TransportType.web) })
  public static JSONArray listTypes(boolean showInterface, boolean showAbstract, String targetType, Context cx)
  {
    final Stream<TypeInfo> types = listTypes(showInterface, showAbstract, targetType);
    return toJsonArray(types.map(typeInfo -> toJson(typeInfo, cx)));
  }

  // Implementation functions for the RPCs

  /**
   * Gets a list of all installed modules given the filtering criteria. For details on these, see:
   * <ul>
   * <li>{@link #listModules}.
   * <li>{@link #listTypesForModule}.
   * </ul>
   *
   * @param withTypesOnly If true the returned list will only contain modules with types matching the
   *                      {@code targetType}, {@code showInterface} and {@code showAbstract} criteria;
   *                      if false all modules will be returned.
   * @return The list of modules.
   */
  public static Stream<ModuleInfo> listModules(boolean withTypesOnly, boolean showInterface, boolean showAbstract, String targetType)
  {
    // The type filter applies only when withTypesOnly is true; otherwise every module is returned.
    final Type type = getTargetType(withTypesOnly, targetType);

    // Sorted by part name, so parts of one module stay listed separately.
    return Arrays.stream(Sys.getRegistry().getModules())
      .filter(m -> includeModule(m, withTypesOnly, showInterface, showAbstract, type))
      .sorted(BY_PART_NAME);
  }

  /**
   * Gets a list of types in the given module according to the given filtering criteria. For details on these, see
   * {@link #listModules}.
   *
   * @return The list of types.
   */
  public static Stream<TypeInfo> listTypesForModule(ModuleInfo moduleInfo, boolean showInterface, boolean showAbstract, String targetType)
  {
    final Type type = getTargetType(targetType);
    return Arrays.stream(moduleInfo.getTypes())
      .filter(t -> includeType(t, showInterface, showAbstract, type))
      .sorted(BY_TYPE_SPEC);
  }

  /**
   * Lists types across all modules according to the filtering criteria. For more details, see {@link #listModules}
   *
   * @return Returns a list of types
   */
  public static Stream<TypeInfo> listTypes(boolean showInterface, boolean showAbstract, String targetType)
  {
    final Type type = getTargetType(targetType);

    // Unlike the per-module lists, these types are not sorted and follow registry order.
    return Arrays.stream(Sys.getRegistry().getModules())
      .map(ModuleInfo::getTypes)
      .flatMap(Arrays::stream)
      .filter(t -> includeType(t, showInterface, showAbstract, type));
  }

  private static JSONObject toJson(ModuleInfo moduleInfo)
  {
    // These short keys are the output format of listModules, and clients reading it depend on
    // them.
    return new JSONObject()
      .put("n", moduleInfo.getModulePartName())
      .put("m", moduleInfo.getModuleName())
      .put("rt", moduleInfo.getRuntimeProfile().toString())
      .put("d", moduleInfo.getDescription())
      .put("v", moduleInfo.getVendor())
      .put("vv", moduleInfo.getVendorVersion().toString());
  }

  private static JSONObject toJson(TypeInfo info, Context cx)
  {
    return new JSONObject()
      .put("type", info.getTypeSpec().toString())
      .put("displayName", info.getDisplayName(cx));
  }

  private static JSONArray toJsonArray(Stream<JSONObject> stream)
  {
    JSONArray arr = new JSONArray();
    stream.forEach(arr::put);
    return arr;
  }

  private static Type getTargetType(String typeSpec)
  {
    return getTargetType(true, typeSpec);
  }

  private static Type getTargetType(boolean withTypesOnly, String typeSpec)
  {
    // A null or empty spec means no type filter (null target).
    return withTypesOnly && typeSpec != null && !typeSpec.isEmpty() ? Sys.getType(typeSpec) : null;
  }

  private static boolean includeModule(ModuleInfo module, boolean withTypesOnly, boolean showInterface, boolean showAbstract,
                                       Type targetType)
  {
    if (!withTypesOnly)
    {
      return true;
    }

    // A module is included as soon as one of its types matches.
    for (TypeInfo type : module.getTypes())
    {
      if (includeType(type, showInterface, showAbstract, targetType)) { return true; }
    }

    return false;
  }

  /**
   * Applies filtering criteria to only include types that match the desired criteria
   *
   * @param type          The type being included or filtered
   * @param showInterface Defines whether interfaces should be included or not
   * @param showAbstract  Defines whether abstract types should be included or not
   * @param targetType    If defined, only the type and any subclasses will be included, all other types are
   *                      filtered out
   * @return true if the type matches the criteria
   */
  private static boolean includeType(TypeInfo type, boolean showInterface, boolean showAbstract, Type targetType)
  {
    // All three filters must pass. With showAbstract false and no target, an abstract type is
    // dropped even when it is not an interface.
    return (showAbstract || !type.isAbstract()) &&
      (showInterface || !type.isInterface()) &&
      (targetType == null || type.is(targetType));
  }

  private static final Comparator<ModuleInfo> BY_PART_NAME =
    (o1, o2) -> o1.getModulePartName().compareTo(o2.getModulePartName());

  private static final Comparator<TypeInfo> BY_TYPE_SPEC =
    (t1, t2) -> t1.getTypeSpec().compareTo(t2.getTypeSpec());
}
