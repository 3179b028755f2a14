package io.smooth.store.memory

import io.smooth.store.Store
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Keeps the data in memory for the life of the process; getAll() first emits the current values.
 */
open class PerpetualInMemoryStore<Key, Data> : Store<Key, Data> {
    private val entries = MutableStateFlow<Map<Key, Data>>(emptyMap())

    override suspend fun save(saveDto: Store.SaveDto<Key, Data>) {
        entries.update { it + (saveDto.key to saveDto.data) }
    }

    override fun getAll(): Flow<List<Data>> = entries.map { it.values.toList() }
}
