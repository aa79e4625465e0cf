/*
 * Remaps resource ids per module so that ids from different modules don't collide. putModuleId
 * records a hash code for a module id. getRealId keeps the id's upper 16 bits and scrambles its
 * low 16-bit entry part with that hash; modules with no registered hash keep their ids unchanged.
 */
package com.garbenor.app.resources;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ResourceConflictConfig {
    private static final String TAG = "ResourceConflictConfig";
    private static final Map<String,Integer> moduleHashCodes = new HashMap<>();
    /**
     * A later call for the same moduleId replaces the earlier hash code.
     */
    public static void putModuleId(String moduleId,Integer hashCode){
        moduleHashCodes.put(moduleId,hashCode);
    }
    public static int getRealId(int id,String moduleId){
        Integer hashCode = moduleHashCodes.get(moduleId);
        int realId;
        if(hashCode == null){
            realId = id;
        }else {
            // Shifting right then left clears the low 16 bits and keeps the package and type part.
            // For example, 0x7F010005 gives 0x7F010000.
            int packageTag = (id>>16)<<16;
            id = id & 0xFFFF;
            realId = entryIdToHashCode(id,hashCode);
            realId = realId|packageTag;
        }
        return realId;
    }
    /**
     * Logs the low byteLength bits of value, most significant bit first.
     */
    private static void printfToBinary(int value,int byteLength){
        StringBuilder sb = new StringBuilder();
        int i = byteLength;
        while (--i>=0){
            sb.append((value&(0x01<<i))==0?0:1);
        }
        Log.d(TAG, "printfToBinary: "+sb);
    }
    /**
     * Reverses the low 8 bits of hashCode into j and XORs j into bits 8 to 15 of the entry. For
     * example, hashCode 1 gives j = 0x80, so entry 0x0005 becomes 0x8005. Bits above 7 of hashCode
     * are ignored.
     */
    private static int entryIdToHashCode(int entryId,int hashCode){
        int j=0;
        for (int i=0;i<8;i++){
            j = j << 1;
            j = j | ((hashCode&(0x01<<i))==0?0:1);
        }
        return entryId^(j<<8);
    }

}
