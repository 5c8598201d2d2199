/*
 * Fills a Koin Module with presenter definitions, one per MVP contract, so that code asking Koin
 * for a contract's Presenter interface gets a presenter built for it. populatePresenters writes
 * every entry out by hand in the same shape. It creates a BeanDefinition keyed by the contract's
 * Presenter interface. It sets the matching ...PresenterBody as the definition and Factory as the
 * kind, then passes the entry to declareDefinition with override turned off. The object holds no
 * state of its own; the only thing it changes is the module passed in. The call has to happen
 * before that module is loaded into Koin, or these presenters cannot be resolved.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.contract.AccountContract
import com.rallavex.pawfit.mvp.contract.ActivityGoalContract
import com.rallavex.pawfit.mvp.contract.AppMessageContract
import com.rallavex.pawfit.mvp.contract.AudioQuotaContract
import com.rallavex.pawfit.mvp.contract.BillingHistoryContract
import com.rallavex.pawfit.mvp.contract.BillingItemCheckContract
import com.rallavex.pawfit.mvp.contract.BillingItemDateContract
import com.rallavex.pawfit.mvp.contract.BillingListContract
import com.rallavex.pawfit.mvp.contract.BluetoothOpenContract
import com.rallavex.pawfit.mvp.contract.DataUsageContract
import com.rallavex.pawfit.mvp.contract.DeletePetContract
import com.rallavex.pawfit.mvp.contract.DeviceLocationContract
import com.rallavex.pawfit.mvp.contract.DeviceUpdateCheckerContract
import com.rallavex.pawfit.mvp.contract.DeviceVersionContract
import com.rallavex.pawfit.mvp.contract.DownloadAWSFileContract
import com.rallavex.pawfit.mvp.contract.DownloadFileContract
import com.rallavex.pawfit.mvp.contract.EmailContract
import com.rallavex.pawfit.mvp.contract.ExportTripsContract
import com.rallavex.pawfit.mvp.contract.ForgotPasswordContract
import com.rallavex.pawfit.mvp.contract.FotaUpgradeContract
import com.rallavex.pawfit.mvp.contract.GuideContract
import com.rallavex.pawfit.mvp.contract.InviteeManagerContract
import com.rallavex.pawfit.mvp.contract.InviteePetEnableContract
import com.rallavex.pawfit.mvp.contract.InviteePetListContract
import com.rallavex.pawfit.mvp.contract.InviteeSafeZoneContract
import com.rallavex.pawfit.mvp.contract.MessageCenterContract
import com.rallavex.pawfit.mvp.contract.MessageGroupContract
import com.rallavex.pawfit.mvp.contract.MessageSearchContract
import com.rallavex.pawfit.mvp.contract.MultiHomeWifiContract
import com.rallavex.pawfit.mvp.contract.NeoTripContract
import com.rallavex.pawfit.mvp.contract.PaceCounterContract
import com.rallavex.pawfit.mvp.contract.PawfitAudioContract
import com.rallavex.pawfit.mvp.contract.PaymentCancelContract
import com.rallavex.pawfit.mvp.contract.PaymentPendingContract
import com.rallavex.pawfit.mvp.contract.PetBreedsContract
import com.rallavex.pawfit.mvp.contract.PetInitCheckerContract
import com.rallavex.pawfit.mvp.contract.PetInviteeContract
import com.rallavex.pawfit.mvp.contract.PetLastSettingContract
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.contract.PetSafeZoneUpdateContract
import com.rallavex.pawfit.mvp.contract.PetSelectedContract
import com.rallavex.pawfit.mvp.contract.PlanPreCheckContract
import com.rallavex.pawfit.mvp.contract.PortalPayContract
import com.rallavex.pawfit.mvp.contract.PowerSaveContract
import com.rallavex.pawfit.mvp.contract.PricePlanContract
import com.rallavex.pawfit.mvp.contract.QueryPowerContract
import com.rallavex.pawfit.mvp.contract.QueryWifiContract
import com.rallavex.pawfit.mvp.contract.ReaderContract
import com.rallavex.pawfit.mvp.contract.RefundContract
import com.rallavex.pawfit.mvp.contract.RequestSharingContract
import com.rallavex.pawfit.mvp.contract.ResetDataUsageContract
import com.rallavex.pawfit.mvp.contract.SafeZoneAddContract
import com.rallavex.pawfit.mvp.contract.SafeZoneDeleteContract
import com.rallavex.pawfit.mvp.contract.SafeZoneEnableContract
import com.rallavex.pawfit.mvp.contract.SafeZoneListContract
import com.rallavex.pawfit.mvp.contract.SafeZoneUpdateContract
import com.rallavex.pawfit.mvp.contract.SafeZoneValuesContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneDeleteContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneToggleContract
import com.rallavex.pawfit.mvp.contract.ShareTokenContract
import com.rallavex.pawfit.mvp.contract.SocialLoginContact
import com.rallavex.pawfit.mvp.contract.SubmitPayContract
import com.rallavex.pawfit.mvp.contract.SubscriptionCancelContract
import com.rallavex.pawfit.mvp.contract.TemperatureSettingContract
import com.rallavex.pawfit.mvp.contract.ToggleContract
import com.rallavex.pawfit.mvp.contract.TrackerLocationContract
import com.rallavex.pawfit.mvp.contract.TrackerStatusContract
import com.rallavex.pawfit.mvp.contract.TrackerTypeContract
import com.rallavex.pawfit.mvp.contract.UpdateAudioContract
import com.rallavex.pawfit.mvp.contract.UploadFileContract
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.contract.UserRegisterContract
import com.rallavex.pawfit.mvp.contract.WatchLoginContract
import com.rallavex.pawfit.mvp.contract.WifiSettingContract
import com.rallavex.pawfit.mvp.presenter.GiftCodeContract
import com.rallavex.pawfit.mvp.presenter.SubTimeContract
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

/**
 * Registers every contract presenter in the module as a factory definition.
 */
@Suppress("RemoveExplicitTypeArguments")
internal object PresenterModuleInitializer {

    /**
     * Adds 77 presenter definitions to module and returns nothing. The suppression quiets the IDE
     * hint about the explicit BeanDefinition<...> type arguments below. Those arguments fix the
     * type each body must produce, so they are kept on purpose.
     */
    @Suppress("RemoveExplicitTypeArguments")
    fun populatePresenters(module: Module) {
        // with(module) makes each declareDefinition below act on the module passed in, so every
        // entry lands in the caller's module and not in a new one.
        with(module) {
            // Every block follows the same three steps: build a BeanDefinition keyed by the
            // Presenter interface, fill in its body and kind inside apply, then declare it. apply
            // finishes before declareDefinition runs, which matters because the constructor here
            // is given only the primary type. No qualifier or secondary type is set, so this entry
            // answers only to UserRegisterContract.Presenter.
            declareDefinition(
                BeanDefinition<UserRegisterContract.Presenter>(
                    primaryType = UserRegisterContract.Presenter::class
                ).apply {
                    // The body is the function Koin invokes on each resolution. Because of the
                    // explicit type argument above, UserRegisterPresenterBody has to produce a
                    // UserRegisterContract.Presenter, or this assignment will not compile.
                    definition = UserRegisterPresenterBody
                    // Factory means no instance is cached. For example, two injections of
                    // UserRegisterContract.Presenter, one per screen, yield two separate objects,
                    // each built by running the body again.
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // Options(override = false) means this entry may not replace an earlier definition of
            // UserProfileUpdateContract.Presenter, so keep exactly one block per Presenter type
            // when adding or moving entries.
            declareDefinition(
                BeanDefinition<UserProfileUpdateContract.Presenter>(
                    primaryType = UserProfileUpdateContract.Presenter::class
                ).apply {
                    // Assigned inside apply, so the definition is complete before
                    // declareDefinition sees it.
                    definition = UserProfileUpdatePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // The contract type is named SocialLoginContact and is used here exactly as imported;
            // the key is SocialLoginContact.Presenter, and asking Koin for any other type will not
            // find this entry.
            declareDefinition(
                BeanDefinition<SocialLoginContact.Presenter>(
                    primaryType = SocialLoginContact.Presenter::class
                ).apply {
                    definition = SocialLoginPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // Lookups go by type, not by position, so the place of AccountContract.Presenter in
            // this list does not affect which body Koin runs for it.
            declareDefinition(
                BeanDefinition<AccountContract.Presenter>(
                    primaryType = AccountContract.Presenter::class
                ).apply {
                    definition = AccountPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // Asking for the concrete class behind UploadFileContract.Presenter will not match,
            // because only the interface is registered as the primary type.
            declareDefinition(
                BeanDefinition<UploadFileContract.Presenter>(
                    primaryType = UploadFileContract.Presenter::class
                ).apply {
                    definition = UploadFilePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // Each resolution of ActivityGoalContract.Presenter runs ActivityGoalPresenterBody
            // again, so no state carries over between two holders of this presenter.
            declareDefinition(
                BeanDefinition<ActivityGoalContract.Presenter>(
                    primaryType = ActivityGoalContract.Presenter::class
                ).apply {
                    definition = ActivityGoalPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // The same factory pattern is used for GuideContract.Presenter; swapping Kind.Factory
            // for a shared kind here would make every caller share one presenter.
            declareDefinition(
                BeanDefinition<GuideContract.Presenter>(
                    primaryType = GuideContract.Presenter::class
                ).apply {
                    definition = GuidePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // DeviceUpdateCheckerContract.Presenter is a separate key from
            // DeviceVersionContract.Presenter further down, so both can be declared with override
            // off without clashing.
            declareDefinition(
                BeanDefinition<DeviceUpdateCheckerContract.Presenter>(
                    primaryType = DeviceUpdateCheckerContract.Presenter::class
                ).apply {
                    definition = DeviceUpdateCheckerPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // DownloadFileContract.Presenter and DownloadAWSFileContract.Presenter are two
            // distinct primary types, each with its own body; resolving one never yields the
            // other.
            declareDefinition(
                BeanDefinition<DownloadFileContract.Presenter>(
                    primaryType = DownloadFileContract.Presenter::class
                ).apply {
                    definition = DownloadFilePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // With no qualifier, only one PaceCounterContract.Presenter definition can exist in
            // the module; a second, differently configured version would need a qualifier to sit
            // beside this one.
            declareDefinition(
                BeanDefinition<PaceCounterContract.Presenter>(
                    primaryType = PaceCounterContract.Presenter::class
                ).apply {
                    definition = PaceCounterPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // WifiSettingContract.Presenter is separate from QueryWifiContract.Presenter and
            // MultiHomeWifiContract.Presenter below; all three are independent keys.
            declareDefinition(
                BeanDefinition<WifiSettingContract.Presenter>(
                    primaryType = WifiSettingContract.Presenter::class
                ).apply {
                    definition = WifiSettingPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // A fresh TemperatureSettingContract.Presenter is produced on every get or inject,
            // because the kind is Factory.
            declareDefinition(
                BeanDefinition<TemperatureSettingContract.Presenter>(
                    primaryType = TemperatureSettingContract.Presenter::class
                ).apply {
                    definition = TemperatureSettingPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // NeoTripContract.Presenter is registered through the interface only, so callers must
            // declare their dependency with that interface type.
            declareDefinition(
                BeanDefinition<NeoTripContract.Presenter>(
                    primaryType = NeoTripContract.Presenter::class
                ).apply {
                    definition = NeoTripPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // ToggleContract.Presenter is one of several toggle-style keys here; it does not
            // overlap SafetyZoneToggleContract.Presenter, which is declared separately below.
            declareDefinition(
                BeanDefinition<ToggleContract.Presenter>(
                    primaryType = ToggleContract.Presenter::class
                ).apply {
                    definition = TogglePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // TrackerLocationContract.Presenter and DeviceLocationContract.Presenter below are
            // distinct types, and each resolves to its own body.
            declareDefinition(
                BeanDefinition<TrackerLocationContract.Presenter>(
                    primaryType = TrackerLocationContract.Presenter::class
                ).apply {
                    definition = TrackerLocationPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // The type argument and primaryType name the same interface,
            // UpdateAudioContract.Presenter. Keeping them in step matters, because the type
            // argument governs what the body must return and primaryType governs what callers look
            // up.
            declareDefinition(
                BeanDefinition<UpdateAudioContract.Presenter>(
                    primaryType = UpdateAudioContract.Presenter::class
                ).apply {
                    definition = UpdateAudioPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // Same factory shape for AudioQuotaContract.Presenter; nothing is shared between
            // instances created here.
            declareDefinition(
                BeanDefinition<AudioQuotaContract.Presenter>(
                    primaryType = AudioQuotaContract.Presenter::class
                ).apply {
                    definition = AudioQuotaPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // DataUsageContract.Presenter and ResetDataUsageContract.Presenter, declared later,
            // are separate keys with separate bodies.
            declareDefinition(
                BeanDefinition<DataUsageContract.Presenter>(
                    primaryType = DataUsageContract.Presenter::class
                ).apply {
                    definition = DataUsagePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // Declared with override off, so a later attempt in this module to register
            // DeviceLocationContract.Presenter again is not allowed to replace this body.
            declareDefinition(
                BeanDefinition<DeviceLocationContract.Presenter>(
                    primaryType = DeviceLocationContract.Presenter::class
                ).apply {
                    definition = DeviceLocationPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PetProfileEditContract.Presenter is built anew per request; a screen that is
            // recreated gets a new presenter rather than the previous one.
            declareDefinition(
                BeanDefinition<PetProfileEditContract.Presenter>(
                    primaryType = PetProfileEditContract.Presenter::class
                ).apply {
                    definition = PetProfileEditPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // DeviceVersionContract.Presenter is keyed by interface only; no name or qualifier
            // distinguishes it.
            declareDefinition(
                BeanDefinition<DeviceVersionContract.Presenter>(
                    primaryType = DeviceVersionContract.Presenter::class
                ).apply {
                    definition = DeviceVersionPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // DownloadAWSFileContract.Presenter keeps its name as imported; the key is exactly
            // this interface type.
            declareDefinition(
                BeanDefinition<DownloadAWSFileContract.Presenter>(
                    primaryType = DownloadAWSFileContract.Presenter::class
                ).apply {
                    definition = DownloadAWSFilePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // EmailContract.Presenter follows the same pattern, with the definition and kind set
            // before declaration.
            declareDefinition(
                BeanDefinition<EmailContract.Presenter>(
                    primaryType = EmailContract.Presenter::class
                ).apply {
                    definition = EmailPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // Each request for ExportTripsContract.Presenter runs ExportTripsPresenterBody once
            // and returns its result.
            declareDefinition(
                BeanDefinition<ExportTripsContract.Presenter>(
                    primaryType = ExportTripsContract.Presenter::class
                ).apply {
                    definition = ExportTripsPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SafeZoneValuesContract.Presenter is one of several safe-zone keys. Each is a
            // different interface, so all of them coexist under override off.
            declareDefinition(
                BeanDefinition<SafeZoneValuesContract.Presenter>(
                    primaryType = SafeZoneValuesContract.Presenter::class
                ).apply {
                    definition = SafeZoneValuesPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // FotaUpgradeContract.Presenter is created per resolution; there is no singleton to
            // reset between uses.
            declareDefinition(
                BeanDefinition<FotaUpgradeContract.Presenter>(
                    primaryType = FotaUpgradeContract.Presenter::class
                ).apply {
                    definition = FotaUpgradePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // The invitee keys that start here, InviteeManager, InviteePetEnable, InviteePetList
            // and InviteeSafeZone, are four separate Presenter types with four separate bodies.
            declareDefinition(
                BeanDefinition<InviteeManagerContract.Presenter>(
                    primaryType = InviteeManagerContract.Presenter::class
                ).apply {
                    definition = InviteeManagerPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // InviteePetEnableContract.Presenter is distinct from SafeZoneEnableContract.Presenter
            // declared further down.
            declareDefinition(
                BeanDefinition<InviteePetEnableContract.Presenter>(
                    primaryType = InviteePetEnableContract.Presenter::class
                ).apply {
                    definition = InviteePetEnablePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // InviteePetListContract.Presenter is registered with the same factory kind as its
            // neighbours.
            declareDefinition(
                BeanDefinition<InviteePetListContract.Presenter>(
                    primaryType = InviteePetListContract.Presenter::class
                ).apply {
                    definition = InviteePetListPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // InviteeSafeZoneContract.Presenter does not share a key with
            // PetSafeZoneUpdateContract.Presenter or SafeZoneListContract.Presenter.
            declareDefinition(
                BeanDefinition<InviteeSafeZoneContract.Presenter>(
                    primaryType = InviteeSafeZoneContract.Presenter::class
                ).apply {
                    definition = InviteeSafeZonePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // MultiHomeWifiContract.Presenter is resolved by interface; the body decides the
            // concrete class.
            declareDefinition(
                BeanDefinition<MultiHomeWifiContract.Presenter>(
                    primaryType = MultiHomeWifiContract.Presenter::class
                ).apply {
                    definition = MultiHomeWifiPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PawfitAudioContract.Presenter sits alongside UpdateAudioContract.Presenter and
            // AudioQuotaContract.Presenter as a separate key.
            declareDefinition(
                BeanDefinition<PawfitAudioContract.Presenter>(
                    primaryType = PawfitAudioContract.Presenter::class
                ).apply {
                    definition = PawfitAudioPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // A new PetInitCheckerContract.Presenter comes back on each lookup because the kind is
            // Factory.
            declareDefinition(
                BeanDefinition<PetInitCheckerContract.Presenter>(
                    primaryType = PetInitCheckerContract.Presenter::class
                ).apply {
                    definition = PetInitCheckerPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // QueryPowerContract.Presenter and PowerSaveContract.Presenter below are unrelated
            // keys as far as this registry is concerned.
            declareDefinition(
                BeanDefinition<QueryPowerContract.Presenter>(
                    primaryType = QueryPowerContract.Presenter::class
                ).apply {
                    definition = QueryPowerPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SafetyZoneToggleContract.Presenter uses the SafetyZone prefix, while
            // SafeZoneEnableContract.Presenter on the next block uses SafeZone. Because the types
            // differ, both registrations stand.
            declareDefinition(
                BeanDefinition<SafetyZoneToggleContract.Presenter>(
                    primaryType = SafetyZoneToggleContract.Presenter::class
                ).apply {
                    definition = SafetyZoneTogglePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SafeZoneEnableContract.Presenter is declared once; adding a duplicate block for it
            // would be refused because override is false.
            declareDefinition(
                BeanDefinition<SafeZoneEnableContract.Presenter>(
                    primaryType = SafeZoneEnableContract.Presenter::class
                ).apply {
                    definition = SafeZoneEnablePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // The SafetyZone family here, SafetyZone, SafetyZoneDelete and SafetyZoneToggle, is
            // keyed separately from the SafeZone family, SafeZoneAdd, SafeZoneDelete,
            // SafeZoneUpdate and SafeZoneList.
            declareDefinition(
                BeanDefinition<SafetyZoneContract.Presenter>(
                    primaryType = SafetyZoneContract.Presenter::class
                ).apply {
                    definition = SafetyZonePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SafetyZoneDeleteContract.Presenter and SafeZoneDeleteContract.Presenter are
            // different keys, so a caller must ask for the one it is typed against.
            declareDefinition(
                BeanDefinition<SafetyZoneDeleteContract.Presenter>(
                    primaryType = SafetyZoneDeleteContract.Presenter::class
                ).apply {
                    definition = SafetyZoneDeletePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // RequestSharingContract.Presenter and ShareTokenContract.Presenter below each resolve
            // to their own body.
            declareDefinition(
                BeanDefinition<RequestSharingContract.Presenter>(
                    primaryType = RequestSharingContract.Presenter::class
                ).apply {
                    definition = RequestSharingPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // QueryWifiContract.Presenter is produced fresh on each request.
            declareDefinition(
                BeanDefinition<QueryWifiContract.Presenter>(
                    primaryType = QueryWifiContract.Presenter::class
                ).apply {
                    definition = QueryWifiPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // ReaderContract.Presenter follows the shared three-step pattern.
            declareDefinition(
                BeanDefinition<ReaderContract.Presenter>(
                    primaryType = ReaderContract.Presenter::class
                ).apply {
                    definition = ReaderPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PowerSaveContract.Presenter is created per lookup, with no instance held by Koin
            // between lookups.
            declareDefinition(
                BeanDefinition<PowerSaveContract.Presenter>(
                    primaryType = PowerSaveContract.Presenter::class
                ).apply {
                    definition = PowerSavePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // The Pet-prefixed keys here, PetSelected, PetSafeZoneUpdate, PetLastSetting and
            // PetInvitee, are each a separate interface.
            declareDefinition(
                BeanDefinition<PetSelectedContract.Presenter>(
                    primaryType = PetSelectedContract.Presenter::class
                ).apply {
                    definition = PetSelectedPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PetSafeZoneUpdateContract.Presenter is distinct from
            // SafeZoneUpdateContract.Presenter, and each gets its own body.
            declareDefinition(
                BeanDefinition<PetSafeZoneUpdateContract.Presenter>(
                    primaryType = PetSafeZoneUpdateContract.Presenter::class
                ).apply {
                    definition = PetSafeZoneUpdatePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PetLastSettingContract.Presenter is registered by interface; its body supplies the
            // implementation.
            declareDefinition(
                BeanDefinition<PetLastSettingContract.Presenter>(
                    primaryType = PetLastSettingContract.Presenter::class
                ).apply {
                    definition = PetLastSettingPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PetInviteeContract.Presenter does not overlap the Invitee-prefixed keys above.
            declareDefinition(
                BeanDefinition<PetInviteeContract.Presenter>(
                    primaryType = PetInviteeContract.Presenter::class
                ).apply {
                    definition = PetInviteePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // DeletePetContract.Presenter is built anew for each caller.
            declareDefinition(
                BeanDefinition<DeletePetContract.Presenter>(
                    primaryType = DeletePetContract.Presenter::class
                ).apply {
                    definition = DeletePetPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // ShareTokenContract.Presenter uses the same override-off declaration, so this stays
            // the only definition for that type.
            declareDefinition(
                BeanDefinition<ShareTokenContract.Presenter>(
                    primaryType = ShareTokenContract.Presenter::class
                ).apply {
                    definition = ShareTokenPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // ForgotPasswordContract.Presenter resolves through ForgotPasswordPresenterBody on
            // each get or inject.
            declareDefinition(
                BeanDefinition<ForgotPasswordContract.Presenter>(
                    primaryType = ForgotPasswordContract.Presenter::class
                ).apply {
                    definition = ForgotPasswordPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // The Message keys here, MessageCenter, MessageGroup and MessageSearch, are three
            // separate interfaces, with AppMessageContract.Presenter as a fourth further down.
            declareDefinition(
                BeanDefinition<MessageCenterContract.Presenter>(
                    primaryType = MessageCenterContract.Presenter::class
                ).apply {
                    definition = MessageCenterPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // MessageGroupContract.Presenter is produced per request, like the rest.
            declareDefinition(
                BeanDefinition<MessageGroupContract.Presenter>(
                    primaryType = MessageGroupContract.Presenter::class
                ).apply {
                    definition = MessageGroupPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // MessageSearchContract.Presenter is keyed by its interface alone.
            declareDefinition(
                BeanDefinition<MessageSearchContract.Presenter>(
                    primaryType = MessageSearchContract.Presenter::class
                ).apply {
                    definition = MessageSearchPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PetBreedsContract.Presenter follows the shared factory pattern.
            declareDefinition(
                BeanDefinition<PetBreedsContract.Presenter>(
                    primaryType = PetBreedsContract.Presenter::class
                ).apply {
                    definition = PetBreedsPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SafeZoneAddContract.Presenter begins the SafeZone add, delete, update and list
            // group, each with its own body.
            declareDefinition(
                BeanDefinition<SafeZoneAddContract.Presenter>(
                    primaryType = SafeZoneAddContract.Presenter::class
                ).apply {
                    definition = SafeZoneAddPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // ResetDataUsageContract.Presenter is independent of DataUsageContract.Presenter
            // declared earlier.
            declareDefinition(
                BeanDefinition<ResetDataUsageContract.Presenter>(
                    primaryType = ResetDataUsageContract.Presenter::class
                ).apply {
                    definition = ResetDataUsagePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SafeZoneDeleteContract.Presenter is not the same key as
            // SafetyZoneDeleteContract.Presenter above.
            declareDefinition(
                BeanDefinition<SafeZoneDeleteContract.Presenter>(
                    primaryType = SafeZoneDeleteContract.Presenter::class
                ).apply {
                    definition = SafeZoneDeletePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SafeZoneUpdateContract.Presenter is separate from
            // PetSafeZoneUpdateContract.Presenter.
            declareDefinition(
                BeanDefinition<SafeZoneUpdateContract.Presenter>(
                    primaryType = SafeZoneUpdateContract.Presenter::class
                ).apply {
                    definition = SafeZoneUpdatePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SafeZoneListContract.Presenter is created anew each time it is resolved.
            declareDefinition(
                BeanDefinition<SafeZoneListContract.Presenter>(
                    primaryType = SafeZoneListContract.Presenter::class
                ).apply {
                    definition = SafeZoneListPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // WatchLoginContract.Presenter is registered through its interface only.
            declareDefinition(
                BeanDefinition<WatchLoginContract.Presenter>(
                    primaryType = WatchLoginContract.Presenter::class
                ).apply {
                    definition = WatchLoginPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // BluetoothOpenContract.Presenter follows the same declaration shape.
            declareDefinition(
                BeanDefinition<BluetoothOpenContract.Presenter>(
                    primaryType = BluetoothOpenContract.Presenter::class
                ).apply {
                    definition = BluetoothOpenPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // TrackerTypeContract.Presenter sits beside TrackerLocation and TrackerStatus as a
            // separate key.
            declareDefinition(
                BeanDefinition<TrackerTypeContract.Presenter>(
                    primaryType = TrackerTypeContract.Presenter::class
                ).apply {
                    definition = TrackerTypePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // AppMessageContract.Presenter is distinct from the MessageCenter, MessageGroup and
            // MessageSearch keys.
            declareDefinition(
                BeanDefinition<AppMessageContract.Presenter>(
                    primaryType = AppMessageContract.Presenter::class
                ).apply {
                    definition = AppMessagePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // The Billing keys here, BillingItemDate, BillingList and BillingItemCheck, with
            // BillingHistory at the end, are four separate interfaces.
            declareDefinition(
                BeanDefinition<BillingItemDateContract.Presenter>(
                    primaryType = BillingItemDateContract.Presenter::class
                ).apply {
                    definition = BillingItemDatePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // BillingListContract.Presenter is built per lookup, like its neighbours.
            declareDefinition(
                BeanDefinition<BillingListContract.Presenter>(
                    primaryType = BillingListContract.Presenter::class
                ).apply {
                    definition = BillingListPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // BillingItemCheckContract.Presenter is keyed separately from
            // BillingItemDateContract.Presenter.
            declareDefinition(
                BeanDefinition<BillingItemCheckContract.Presenter>(
                    primaryType = BillingItemCheckContract.Presenter::class
                ).apply {
                    definition = BillingItemCheckPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // GiftCodeContract is imported from the mvp.presenter package, not mvp.contract.
            // Moving that type means updating its import, but the Presenter key registered here
            // stays the same.
            declareDefinition(
                BeanDefinition<GiftCodeContract.Presenter>(
                    primaryType = GiftCodeContract.Presenter::class
                ).apply {
                    definition = GiftCodePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PaymentCancelContract.Presenter and SubscriptionCancelContract.Presenter below are
            // different keys.
            declareDefinition(
                BeanDefinition<PaymentCancelContract.Presenter>(
                    primaryType = PaymentCancelContract.Presenter::class
                ).apply {
                    definition = PaymentCancelPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PaymentPendingContract.Presenter is resolved through its own body on each request.
            declareDefinition(
                BeanDefinition<PaymentPendingContract.Presenter>(
                    primaryType = PaymentPendingContract.Presenter::class
                ).apply {
                    definition = PaymentPendingPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PlanPreCheckContract.Presenter uses the same override-off factory declaration.
            declareDefinition(
                BeanDefinition<PlanPreCheckContract.Presenter>(
                    primaryType = PlanPreCheckContract.Presenter::class
                ).apply {
                    definition = PlanPreCheckPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PortalPayContract.Presenter and SubmitPayContract.Presenter are separate interfaces
            // with separate bodies.
            declareDefinition(
                BeanDefinition<PortalPayContract.Presenter>(
                    primaryType = PortalPayContract.Presenter::class
                ).apply {
                    definition = PortalPayPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // RefundContract.Presenter is created fresh for each caller.
            declareDefinition(
                BeanDefinition<RefundContract.Presenter>(
                    primaryType = RefundContract.Presenter::class
                ).apply {
                    definition = RefundPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SubmitPayContract.Presenter is keyed by interface, with no qualifier.
            declareDefinition(
                BeanDefinition<SubmitPayContract.Presenter>(
                    primaryType = SubmitPayContract.Presenter::class
                ).apply {
                    definition = SubmitPayPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // SubscriptionCancelContract.Presenter follows the shared pattern.
            declareDefinition(
                BeanDefinition<SubscriptionCancelContract.Presenter>(
                    primaryType = SubscriptionCancelContract.Presenter::class
                ).apply {
                    definition = SubscriptionCancelPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // Like GiftCodeContract, SubTimeContract comes from the mvp.presenter package. Its
            // Presenter interface is still the key, so lookups use SubTimeContract.Presenter.
            declareDefinition(
                BeanDefinition<SubTimeContract.Presenter>(
                    primaryType = SubTimeContract.Presenter::class
                ).apply {
                    definition = SubTimePresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // TrackerStatusContract.Presenter is built per resolution.
            declareDefinition(
                BeanDefinition<TrackerStatusContract.Presenter>(
                    primaryType = TrackerStatusContract.Presenter::class
                ).apply {
                    definition = TrackerStatusPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // BillingHistoryContract.Presenter completes the Billing group and is registered like
            // the others.
            declareDefinition(
                BeanDefinition<BillingHistoryContract.Presenter>(
                    primaryType = BillingHistoryContract.Presenter::class
                ).apply {
                    definition = BillingHistoryPresenterBody
                    kind = Kind.Factory
                },
                Options(override = false)
            )
            // PricePlanContract.Presenter is the last entry. Once this block runs, all 77
            // definitions are in the module, ready for Koin to load.
            declareDefinition(
                BeanDefinition<PricePlanContract.Presenter>(
                    primaryType = PricePlanContract.Presenter::class
                ).apply {
                    // As in every block, this body runs on each resolution of
                    // PricePlanContract.Presenter, and it must return that interface type.
                    definition = PricePlanPresenterBody
                    // Factory here, as throughout, so no PricePlanContract.Presenter instance
                    // outlives the caller that requested it through Koin.
                    kind = Kind.Factory
                },
                Options(override = false)
            )
        }
    }
}
