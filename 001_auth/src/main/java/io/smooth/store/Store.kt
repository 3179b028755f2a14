package io.smooth.store

import kotlinx.coroutines.flow.Flow

interface Store<Key, Data> {
    data class SaveDto<Key, Data>(val key: Key, val data: Data)

    /**
     * Stores the data under its key, replacing what was there.
     */
    suspend fun save(saveDto: SaveDto<Key, Data>)

    fun getAll(): Flow<List<Data>>
}
