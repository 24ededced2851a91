// Stand-in for the station framework's class javax.baja.sys.BComponent.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.util.BIRestrictedComponent;

/**
 * A component of the station tree: properties (frozen ones declared as static
 * fields, dynamic ones added at run time), actions, a parent and a life cycle.
 */
public class BComponent
  extends BValue
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponent.class);

////////////////////////////////////////////////////////////////
// Slot factories
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, boolean def, BFacets facets)
  {
    return newProperty(flags, BBoolean.make(def), facets);
  }

  protected static Property newProperty(int flags, int def, BFacets facets)
  {
    return newProperty(flags, BInteger.make(def), facets);
  }

  protected static Property newProperty(int flags, String def, BFacets facets)
  {
    return newProperty(flags, BString.make(def), facets);
  }

  protected static Property newProperty(int flags, BValue def, BFacets facets)
  {
    return new Property(null, flags, def, facets);
  }

  protected static Action newAction(int flags, BFacets facets)
  {
    return new Action(flags, facets);
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public Property getProperty(String name)
  {
    Slot slot = slots().get(name);
    return slot instanceof Property ? (Property)slot : null;
  }

  public Property[] getProperties()
  {
    List<Property> list = new ArrayList<>();
    for (Slot slot : slots().values())
      if (slot instanceof Property) list.add((Property)slot);
    return list.toArray(new Property[0]);
  }

  public int getFlags(Property property)
  {
    Integer flags = instanceFlags.get(property.name);
    return flags != null ? flags : property.flags;
  }

  /**
   * Set the flags of a property on this instance only.
   */
  public void setFlags(Property property, int flags) { instanceFlags.put(property.name, flags); }

  public BValue get(Property property)
  {
    slots();
    return values.get(property.name);
  }

  public BValue get(String name)
  {
    return getProperty(name) == null ? null : get(getProperty(name));
  }

  public boolean getBoolean(Property property) { return ((BBoolean)get(property)).getBoolean(); }
  public void setBoolean(Property property, boolean v, Context cx) { set(property, BBoolean.make(v), cx); }

  public int getInt(Property property) { return ((BInteger)get(property)).getInt(); }
  public void setInt(Property property, int v, Context cx) { set(property, BInteger.make(v), cx); }

  public String getString(Property property) { return ((BString)get(property)).getString(); }
  public void setString(Property property, String v, Context cx) { set(property, BString.make(v), cx); }

  /**
   * Set a property. A set that carries a Context is first checked by the
   * component's property validator.
   */
  public void set(Property property, BValue value, Context cx)
  {
    slots();
    if (cx != null)
    {
      IPropertyValidator validator = getPropertyValidator(property, cx);
      if (validator != null)
        validator.validateSet(p -> p.name.equals(property.name) ? value : get(p), cx);
    }
    put(property, value);
    // Only the changed callback runs after a set in this stub, whereas the framework also raises a
    // component event to the component's subscribers.
    changed(property, cx);
  }

  /**
   * Add a dynamic property. A name ending in '?' is made unique by counting up its number.
   */
  public Property add(String name, BValue value)
  {
    return add(name, value, 0, null, null);
  }

  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (name.endsWith("?"))
    {
      String base = name.substring(0, name.length() - 1).replaceAll("\\d+$", "");
      String digits = name.substring(base.length(), name.length() - 1);
      int n = digits.isEmpty() ? 1 : Integer.parseInt(digits);
      name = digits.isEmpty() ? base : base + n;
      while (slots().containsKey(name)) name = base + (++n);
    }
    if (slots().containsKey(name)) throw new IllegalArgumentException("Duplicate name: " + name);
    if (value instanceof BComponent)
    {
      BComponent child = (BComponent)value;
      if (!isChildLegal(child) || !child.isParentLegal(this))
        throw new IllegalArgumentException("Illegal child " + child.getType() + " in " + getType());
      if (child instanceof BIRestrictedComponent)
        ((BIRestrictedComponent)child).checkParentForRestrictedComponent(this, cx);
    }
    Property property = new Property(name, flags, value, facets);
    property.dynamic = true;
    slots.put(name, property);
    put(property, value);
    added(property, cx);
    if (running && value instanceof BComponent) ((BComponent)value).start();
    return property;
  }

  public void remove(String name)
  {
    Property property = getProperty(name);
    BValue old = values.remove(name);
    slots.remove(name);
    if (old instanceof BComponent)
    {
      ((BComponent)old).stop();
      ((BComponent)old).parent = null;
    }
    removed(property, old, null);
  }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> list = new ArrayList<>();
    for (Property p : getProperties())
      if (cls.isInstance(get(p)) && get(p) instanceof BComponent) list.add((T)get(p));
    return list.toArray((T[])Array.newInstance(cls, list.size()));
  }

  public BComponent getParent() { return parent; }

  public Property getPropertyInParent() { return propertyInParent; }

  public String getName() { return propertyInParent == null ? null : propertyInParent.name; }

  /**
   * The slot path from the station root, such as "/Services/WebService".
   */
  public String getSlotPath()
  {
    // The path is a plain String in this stub, where the framework's getSlotPath returns a
    // SlotPath object.
    if (parent == null) return "/";
    String p = parent.getSlotPath();
    return (p.endsWith("/") ? p : p + "/") + getName();
  }

  public String toString()
  {
    return getName() != null ? getName() : String.valueOf(getType());
  }

  /**
   * A new component of the same class with copies of this one's property values.
   */
  public BValue newCopy()
  {
    BComponent copy = (BComponent)super.newCopy();
    for (Property p : getProperties())
    {
      if (p.dynamic) copy.add(p.name, get(p).newCopy(), p.flags, p.facets, null);
      else copy.put(copy.getProperty(p.name), get(p).newCopy());
    }
    return copy;
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public Action getAction(String name)
  {
    Slot slot = slots().get(name);
    return slot instanceof Action ? (Action)slot : null;
  }

  /**
   * Invoke an action: calls the component's doX method, with the argument and/or
   * the Context where it takes them.
   */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    slots();
    String name = "do" + Character.toUpperCase(action.name.charAt(0)) + action.name.substring(1);
    for (Method m : getClass().getMethods())
    {
      if (!m.getName().equals(name)) continue;
      Object[] args = new Object[m.getParameterCount()];
      for (int i = 0; i < args.length; ++i)
        args[i] = Context.class.isAssignableFrom(m.getParameterTypes()[i]) ? cx : arg;
      try
      {
        Object result = m.invoke(this, args);
        return result instanceof BValue ? (BValue)result : null;
      }
      catch (InvocationTargetException e)
      {
        Throwable t = e.getCause();
        throw t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException(t);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalStateException("No " + name + " on " + getType());
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public boolean isRunning() { return running; }

  /**
   * Start this component and its child components.
   */
  public void start()
  {
    if (running) return;
    running = true;
    try
    {
      if (this instanceof BIService)
      {
        Sys.registerService((BIService)this);
        ((BIService)this).serviceStarted();
      }
      started();
      for (BComponent kid : getChildren(BComponent.class)) kid.start();
      if (Sys.isStationStarted()) stationStarted();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot start " + this, e);
    }
  }

  public void stop()
  {
    if (!running) return;
    for (BComponent kid : getChildren(BComponent.class)) kid.stop();
    running = false;
    try
    {
      if (this instanceof BIService)
      {
        ((BIService)this).serviceStopped();
        Sys.unregisterService((BIService)this);
      }
      stopped();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot stop " + this, e);
    }
  }

  /**
   * Called on the whole tree once the station has started.
   */
  public void fireStationStarted() throws Exception
  {
    stationStarted();
    for (BComponent kid : getChildren(BComponent.class)) kid.fireStationStarted();
  }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void started() throws Exception { }

  public void stopped() throws Exception { }

  public void stationStarted() throws Exception { }

  public void changed(Property property, Context cx) { }

  public void added(Property property, Context cx) { }

  public void removed(Property property, BValue oldValue, Context cx) { }

  public boolean isParentLegal(BComponent parent) { return true; }

  public boolean isChildLegal(BComponent child) { return true; }

  public IPropertyValidator getPropertyValidator(Property property, Context cx) { return null; }

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

  private void put(Property property, BValue value)
  {
    BValue old = values.put(property.name, value);
    if (old instanceof BComponent && old != value) ((BComponent)old).parent = null;
    // A component value that already has a parent is silently moved under this one here, unlike
    // the framework, which throws AlreadyParentedException for an already parented component.
    if (value instanceof BComponent)
    {
      ((BComponent)value).parent = this;
      ((BComponent)value).propertyInParent = property;
    }
  }

  /**
   * The slots of this instance: the frozen ones of its class first, made on first use.
   */
  private Map<String, Slot> slots()
  {
    if (slots == null)
    {
      slots = new LinkedHashMap<>(frozenSlots(getClass()));
      for (Slot slot : slots.values())
        if (slot instanceof Property) put((Property)slot, ((Property)slot).def.newCopy());
    }
    return slots;
  }

  private static Map<String, Slot> frozenSlots(Class<?> cls)
  {
    Map<String, Slot> map = FROZEN.get(cls);
    if (map != null) return map;
    map = new LinkedHashMap<>();
    if (cls != BComponent.class) map.putAll(frozenSlots(cls.getSuperclass()));
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot slot = (Slot)f.get(null);
        if (slot == null) return map;
        if (slot.name == null) slot.name = f.getName();
        map.put(slot.name, slot);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    FROZEN.put(cls, map);
    return map;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Map<Class<?>, Map<String, Slot>> FROZEN = new ConcurrentHashMap<>();

  private Map<String, Slot> slots;
  private final Map<String, BValue> values = new LinkedHashMap<>();
  private final Map<String, Integer> instanceFlags = new ConcurrentHashMap<>();
  private BComponent parent;
  private Property propertyInParent;
  private volatile boolean running;
}
