// Stand-in for DataFixerUpper: a plain replacement so the mod can compile and run here; not the real library.
package com.mojang.serialization;

public class JsonOps {
}
