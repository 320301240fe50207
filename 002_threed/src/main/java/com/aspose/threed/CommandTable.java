/*
 * Builds a fixed table of known command names, each mapped to the flags that command accepts, and
 * looks specs up by name. Each spec is filled once in the constructor by chaining addFlag calls,
 * so the table does not change after construction.
 */
package com.aspose.threed;

import java.util.HashMap;

final class CommandTable
{
	/**
	 * Keyed by the exact command name; a lookup is case-sensitive.
	 */
	private HashMap<String, CommandSpec> specs;
	
	public CommandTable()
	{
		this.specs = new HashMap<String, CommandSpec>();
		
		// Each flag is stored under both its long and short name and shares one PropertyInfo, so
		// either spelling finds it. Within one spec, a later flag that reuses a key would replace
		// the earlier entry. Different commands may reuse a short name such as -at because every
		// command has its own map. Some flags are registered with a null type.
		addSpec("file", 0).addFlag("-applyTo", "-at", "string", 8).addFlag("-channels", "-chn", "boolean", 9).addFlag("-cleanReference", "-cr", "string", 9).addFlag("-command", "-c", "string", 9).addFlag("-referenceDepthInfo", "-rdi", "int", 1).addFlag("-referenceNode", "-rfn", "string", 1).addFlag("-options", "-op", "string", 4).addFlag("-type", "-typ", "string", 9).addFlag("-reference", "-r", null, 9).addFlag("-deferReference", "-dr", "boolean", 9);
		
		addSpec("fileInfo", 0).addFlag("-referenceNode", "-rfn", "string", 8).addFlag("-remove", "-rm", "string", 9);
		addSpec("requires", 2).addFlag("-dataType", "-dt", "string", 2).addFlag("-nodeType", "-nt", "string", 2);
		
		addSpec("currentUnit", 0).addFlag("-angle", "-a", "string", 9).addFlag("-linear", "-l", "string", 9).addFlag("-time", "-t", "string", 9).addFlag("-fullName", "-f", null, 8).addFlag("-updateAnimation", "-ua", "boolean", 1);
		
		addSpec("createNode", 1).addFlag("-name", "-n", "string", 1).addFlag("-parent", "-p", "string", 1).addFlag("-shared", "-s", null, 1).addFlag("-skipSelect", "-ss", null, 1);
		
		addSpec("rename", 1).addFlag("-ignoreShape", "-is", null, 1).addFlag("-uuid", "-uid", null, 1);
		
		addSpec("addAttr", 1).addFlag("-attributeType", "-at", "string", 9).addFlag("-binaryTag", "-bt", "string", 9).addFlag("-cachedInternally", "-ci", "boolean", 9).addFlag("-category", "-ct", "string", 9).addFlag("-dataType", "-dt", "string", 9).addFlag("-defaultValue", "-dv", "float", 9).addFlag("-disconnectBehaviour", "-dcb", "int", 9).addFlag("-enumName", "-en", "string", 9).addFlag("-exists", "-ex", null, 9).addFlag("-fromPlugin", "-fp", "boolean", 9).addFlag("-hasMaxValue", "-hxv", "boolean", 9).addFlag("-hasMinValue", "-hnv", "boolean", 9).addFlag("-hasSoftMaxValue", "-hsx", "boolean", 9).addFlag("-hasSoftMinValue", "-hsn", "boolean", 9).addFlag("-hidden", "-h", "boolean", 9).addFlag("-indexMatters", "-im", "boolean", 9).addFlag("-internalSet", "-is", "boolean", 9).addFlag("-keyable", "-k", "boolean", 9).addFlag("-longName", "-ln", "string", 9).addFlag("-shortName", "-sn", "string", 9);
		
		addSpec("setAttr", 1).addFlag("-alteredValue", "-av", null, 1).addFlag("-caching", "-ca", "boolean", 1).addFlag("-capacityHint", "-ch", "int", 1).addFlag("-channelBox", "-cb", "boolean", 1).addFlag("-keyable", "-k", "boolean", 1).addFlag("-lock", "-l", "boolean", 1).addFlag("-size", "-s", "int", 1).addFlag("-type", "-typ", "string", 1);
		addSpec("select", 0).addFlag("-noExpand", "-ne", null, 1);
		addSpec("relationship", 0).addFlag("-relationshipData", "-rd", "string", 15);
		addSpec("lockNode", 0).addFlag("-lock", "-l", "boolean", 9).addFlag("-lockName", "-ln", "boolean", 9).addFlag("-lockUnpublished", "-lu", "boolean", 9);
		addSpec("parent", 1).addFlag("-shape", "-s", null, 1).addFlag("-addObject", "-add", null, 1).addFlag("-noConnection", "-nc", null, 1).addFlag("-relative", "-r", null, 1);
		
		addSpec("connectAttr", 2).addFlag("-lock", "-l", "boolean", 1).addFlag("-force", "-f", null, 1).addFlag("-nextAvailable", "-na", null, 1).addFlag("-referenceDest", "-rd", "string", 1);
		// The short key for -name is registered as nlmn without a leading dash, so only that exact
		// string finds it.
		addSpec("dataStructure", 0).addFlag("-asFile", "-af", "string", 9).addFlag("-asString", "-as", "string", 9).addFlag("-format", "-fmt", "string", 9).addFlag("-listMemberNames", "-lmn", "string", 9).addFlag("-name", "nlmn", "string", 9);
		addSpec("applyMetadata", 0).addFlag("-format", "-fmt", "string", 1).addFlag("-value", "-v", "string", 1);
		addSpec("instanceable", 0).addFlag("-allow", "-a", "boolean", 9).addFlag("-recursive", "-r", "boolean", 1).addFlag("-shape", "-s", "boolean", 1);
	}
	
	/**
	 * Returns null for a name not in the table rather than throwing, so callers must check before
	 * reading its flag map.
	 */
	public final CommandSpec findSpec(String name)
	{
		CommandSpec[] spec = new CommandSpec[1];
		if (FileExtensions.tryGetValue(this.specs, name, spec))
		{
			return spec[0];
		}
		return null;
	}
	
	/**
	 * Registers a new empty spec, replacing any earlier one with the same name, and returns it so
	 * the constructor can chain addFlag calls onto it.
	 */
	private CommandSpec addSpec(String name, int minArgCount)
	{
		CommandSpec spec = new CommandSpec();
		this.specs.put(name, spec);
		return spec;
	}
}
