package com.iflytek;

import android.os.SharedMemory;
import android.system.ErrnoException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSharedMemory;

import java.io.FileDescriptor;

/**
 * Robolectric keeps shared memory in a temp file whose name starts with the memory's name, which
 * cannot hold the '/' of PcmBuffer's MemoryFile names (a device takes any name); this shadow
 * swaps '/' for '_'.
 */
@Implements(SharedMemory.class)
public class ShadowNamedSharedMemory extends ShadowSharedMemory {

	@Implementation
	protected static FileDescriptor nCreate(String name, int size) throws ErrnoException {
		return ShadowSharedMemory.nCreate(name.replace('/', '_'), size);
	}
}
