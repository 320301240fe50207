/*
 * Keeps sets of shader parameter type names and answers whether a name belongs to a set.
 * parseTypes splits each comma-separated list into a fresh ShaderTypes. The static block builds
 * six such sets, and DEFAULT keeps the one built from the last list. isKnownType does an exact,
 * case-sensitive lookup against a single set.
 */
package com.aspose.threed;

import java.util.HashSet;

final class ShaderTypes
{
    /**
     * Built from the final list, so names such as half or sampler2D that appear only in earlier
     * lists are unknown to it, while sampler_image and sampler_states are known.
     */
    public static final ShaderTypes DEFAULT;
    private HashSet<String> typeNames;
    
    static {
        parseTypes("bool,bool2,bool3,bool4,int,int2,int3,int4,float,float2,float3,float4,float2x2,float3x3,float4x4,sampler1D,sampler2D,sampler3D,samplerCUBE,samplerRECT,samplerDEPTH,enum,array");
        parseTypes("bool,bool2,bool3,bool4,bool2x1,bool2x2,bool2x3,bool2x4,bool3x1,bool3x2,bool3x3,bool3x4,bool4x1,bool4x2,bool4x3,bool4x4,int,int2,int3,int4,int2x1,int2x2,int2x3,int2x4,int3x1,int3x2,int3x3,int3x4,int4x1,int4x2,int4x3,int4x4,float,float2,float3,float4,float2x1,float2x2,float2x3,float2x4,float3x1,float3x2,float3x3,float3x4,float4x1,float4x2,float4x3,float4x4,half,half2,half3,half4,half2x1,half2x2,half2x3,half2x4,half3x1,half3x2,half3x3,half3x4,half4x1,half4x2,half4x3,half4x4,fixed,fixed2,fixed3,fixed4,fixed1x1,fixed2x1,fixed2x2,fixed2x3,fixed2x4,fixed3x1,fixed3x2,fixed3x3,fixed3x4,fixed4x1,fixed4x2,fixed4x3,fixed4x4,sampler1D,sampler2D,sampler3D,samplerCUBE,samplerRECT,samplerDEPTH,enum,string,array,usertype");
        parseTypes("bool,bool2,bool3,bool4,int,int2,int3,int4,float,float2,float3,float4,float1x1,float1x2,float1x3,float1x4,float2x1,float2x2,float2x3,float2x4,float3x1,float3x2,float3x3,float3x4,float4x1,float4x2,float4x3,float4x4,sampler2D,enum");
        parseTypes("bool,bvec2,bvec3,bvec4,int,ivec2,ivec3,ivec4,float,vec2,vec3,vec4,mat2,mat3,mat4,sampler2D,sampler3D,samplerCUBE,samplerDEPTH,array,usertype");
        parseTypes("bool,bool2,bool3,bool4,int,int2,int3,int4,float,float2,float3,float4,float2x1,float2x2,float2x3,float2x4,float3x1,float3x2,float3x3,float3x4,float4x1,float4x2,float4x3,float4x4,sampler1D,sampler2D,sampler3D,samplerCUBE,samplerRECT,samplerDEPTH,enum");
        DEFAULT = parseTypes("bool,bool2,bool3,bool4,int,int2,int3,int4,float,float2,float3,float4,float2x1,float2x2,float2x3,float2x4,float3x1,float3x2,float3x3,float3x4,float4x1,float4x2,float4x3,float4x4,enum,sampler_image,sampler_states");
    }
    
    /**
     * Splits on single commas, so "float2x2,int" gives two names; duplicate names collapse in the
     * set, and any empty entry can never match because isKnownType rejects empty names.
     */
    private static ShaderTypes parseTypes(final String s) {
        final ShaderTypes shaderTypes = new ShaderTypes();
        String[] array;
        for (int length = (array = s.split("[,]")).length, i = 0; i < length; ++i) {
            shaderTypes.typeNames.add(array[i]);
        }
        return shaderTypes;
    }
    
    /**
     * False for null or empty input, otherwise an exact match, e.g.
     * DEFAULT.isKnownType("float4x4") is true and "Float4x4" is false.
     */
    final boolean isKnownType(final String s) {
        return s != null && s.length() != 0 && this.typeNames.contains(s);
    }
    
    /**
     * Starts with an empty set that parseTypes fills.
     */
    public ShaderTypes() {
        try {
            this.typeNames = new HashSet<String>();
        }
        catch (Exception x) {
            throw new RuntimeException(x);
        }
    }
}
