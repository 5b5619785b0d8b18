/*
 * Serves as both download source and writer for public food resources. It reports FoodSyncBDTO as
 * its payload class and FoodResource as its kind. The save method turns each incoming DTO into a
 * Food stored through FoodRepository.
 */
package app.sync.food

import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceSource
import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceWriter
import com.cyvavel.caloriecounter.core.backend.sync.download.SyncPublicDownloadResourceType
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.backend.sync.resources.food.FoodSyncBDTO
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.utils.language.Language

class FoodResourceDownloader(
        private val foodRepository: FoodRepository
) : DownloadResourceSource<FoodSyncBDTO>, DownloadResourceWriter<SyncableResourceBDTO> {

    override fun type(): Class<FoodSyncBDTO> = FoodSyncBDTO::class.java

    override val resourceType: SyncPublicDownloadResourceType get() {
        return SyncPublicDownloadResourceType.FoodResource
    }

    /**
     * The body is empty, so a remote deletion notice changes nothing locally; save still copies
     * the DTO's deleted flag into Food.
     */
    override suspend fun deleteRemote(remoteId: String) {
    }

    override suspend fun save(bdto: SyncableResourceBDTO) {
        // The writer accepts any SyncableResourceBDTO, but this cast throws ClassCastException
        // unless the DTO is a FoodSyncBDTO.
        val syncBDTO = bdto as FoodSyncBDTO
        val adaptedNutritionFacts = syncBDTO.adaptFoodFacts()
        val loadedFood = foodRepository.loadConsumable(syncBDTO.id)
        // The favorite and updated flags come from the stored copy, so a download keeps these
        // local values; a food not stored yet gets false for both.
        val isUpdated = loadedFood?.isUpdated() ?: false
        val isFavorite = loadedFood?.isFavorite() ?: false

        foodRepository.save(
                Food(
                        syncBDTO.id,
                        syncBDTO.masterId,
                        Language.parse(syncBDTO.language),
                        syncBDTO.remoteId,
                        syncBDTO.origin,
                        syncBDTO.adaptFoodName(),
                        isFavorite,
                        isUpdated,
                        syncBDTO.deleted,
                        adaptedNutritionFacts
                )
        )
    }
}
