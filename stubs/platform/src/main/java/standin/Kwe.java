// Stands in for the platform's knowledge engine: types from the stand-in's dictionary, values,
// proxy instances of objects being created, and business rules (none configured).
package standin;

import com.lanvebex.knowledge_itfs.IKweBRServices;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.PLMKweException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public final class Kwe implements IKweDictionary, IKweValueFactory, IKweBRServices, IPLMKweFactoryWithBLs {
	public static final Kwe INSTANCE = new Kwe();
	private static final List<String> BASIC = Arrays.asList("String", "Integer", "Real", "Boolean", "Date", "List");

	public IKweType findType(Context context, String name) {
		if (BASIC.contains(name))
			return new Type(name, null);
		Store.TypeDef d = Store.types.get(name);
		return d == null ? null : new Type(name, d.parent == null ? null : findType(context, d.parent));
	}

	public IKweUnit findUnit(Context context, String name) {
		return value -> value;
	}

	public IKweValue createString(Context context, String value) { return new Value("String", value); }
	public IKweValue createInteger(Context context, int value) { return new Value("Integer", value); }
	public IKweValue createReal(Context context, double value) { return new Value("Real", value); }
	public IKweValue createBoolean(Context context, boolean value) { return new Value("Boolean", value); }
	public IKweValue createDate(Context context, Date value) { return new Value("Date", value); }
	public IKweValue createDimension(Context context, IKweMagnitude magnitude, double value) { return new Value(magnitude.getName(), value); }

	public IKweInstance generateContext(Context context, String name, String opening, String user, String role,
			String organization, String project) {
		Instance ctx = new Instance(new Type("RuleContext", null));
		ctx.values.put("ErrorMessages", new Value("List", new KweList()));
		ctx.values.put("WarningMessages", new Value("List", new KweList()));
		return ctx;
	}

	public int hasOpening(Context context, String opening, IKweType type, IKweInstance ruleContext) {
		return -1;
	}

	public int executeValidationService(Context context, String opening, IKweInstance instance, IKweInstance ruleContext) {
		return 0;
	}

	public IKweInstance createReference(Context context, IPLMKweFactory factory, Object parent, String type, Object name,
			Object attributes, Object options) throws PLMKweException {
		return instance(type);
	}

	public IKweInstance createRepresentation(Context context, IPLMKweFactory factory, Object parent, String type,
			Object name, Object attributes, Object options) throws PLMKweException {
		return instance(type);
	}

	private Instance instance(String type) throws PLMKweException {
		IKweType t = findType(null, type);
		if (t == null || !Store.types.get(type).kind.equals("class"))
			throw new PLMKweException("Unknown type " + type);
		return new Instance(t);
	}

	public IKweInstance extend(IKweInstance instance, String extension) throws PLMKweException {
		Store.TypeDef d = Store.types.get(extension);
		if (d == null || !d.kind.equals("interface"))
			throw new PLMKweException("Unknown extension " + extension);
		((Instance) instance).supported.add(new Type(extension, null));
		return instance;
	}

	static final class Type implements IKweType, IKweMagnitude {
		final String name;
		final IKweType father;

		Type(String name, IKweType father) {
			this.name = name;
			this.father = father;
		}

		public String getName() { return name; }
		public IKweType getFatherType() { return father; }

		public boolean isaKindOf(String kind) {
			return name.equals(kind) || father != null && father.isaKindOf(kind);
		}

		public IKweValue createValue(Context context, Object initial) {
			return new Value(name, name.equals("List") ? new KweList() : initial);
		}
	}

	static final class Value implements IKweValue {
		final Type type;
		final Object value;

		Value(String type, Object value) {
			this.type = new Type(type, null);
			this.value = value;
		}

		public IKweType getType() { return type; }
		public Object instanceValue() { return value; }
		public boolean booleanValue() { return Boolean.TRUE.equals(value); }
		public int intValue() { return ((Number) value).intValue(); }
		public double realValue() { return ((Number) value).doubleValue(); }
		public Date dateValue() { return (Date) value; }

		public String stringValue() {
			return value instanceof Date ? Store.iso((Date) value) : String.valueOf(value);
		}
	}

	static final class KweList implements IKweList {
		final List<IKweValue> items = new ArrayList<>();

		public void InsertItem(int position, IKweValue value) { items.add(position - 1, value); }
		public IKweValue GetItem(int position) { return items.get(position - 1); }
		public int GetSize() { return items.size(); }
	}

	static final class Instance implements IKweInstance {
		final List<IKweType> supported = new ArrayList<>();
		final Map<String, IKweValue> values = new LinkedHashMap<>();

		Instance(IKweType type) {
			supported.add(type);
		}

		public IKweType getType() { return supported.get(0); }
		public IKweType[] listSupportedTypes() { return supported.toArray(new IKweType[0]); }
		public void setValue(Context context, String name, IKweValue value) { values.put(name, value); }
		public IKweValue getValue(Context context, String name) { return values.get(name); }
	}
}
