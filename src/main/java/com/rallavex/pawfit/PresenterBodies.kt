/*
 * Supplies presenter constructors to the Koin container as named singleton functions instead of
 * inline lambdas. Function2<Scope, DefinitionParameters, T> is the type of Koin's definition
 * lambda Scope.(DefinitionParameters) -> T, so each object can stand wherever a definition block
 * is expected. Koin calls invoke with the resolving scope and the caller's parameters.
 * params.get(i) takes a positional value, cast to the constructor parameter it fills, while
 * scope.get() looks a value up by that type. A caller passing fewer values than a body reads, or a
 * value of the wrong type, makes that body fail when it runs.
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
import com.rallavex.pawfit.mvp.model.source.toggle.ToggleDataRepository
import com.rallavex.pawfit.mvp.presenter.AccountPresenter
import com.rallavex.pawfit.mvp.presenter.ActivityGoalPresenter
import com.rallavex.pawfit.mvp.presenter.AppMessagePresenter
import com.rallavex.pawfit.mvp.presenter.AudioQuotaPresenter
import com.rallavex.pawfit.mvp.presenter.BillingHistoryPresenter
import com.rallavex.pawfit.mvp.presenter.BillingItemCheckPresenter
import com.rallavex.pawfit.mvp.presenter.BillingItemDatePresenter
import com.rallavex.pawfit.mvp.presenter.BillingListPresenter
import com.rallavex.pawfit.mvp.presenter.BluetoothOpenPresenter
import com.rallavex.pawfit.mvp.presenter.DataUsagePresenter
import com.rallavex.pawfit.mvp.presenter.DeletePetPresenter
import com.rallavex.pawfit.mvp.presenter.DeviceLocationPresenter
import com.rallavex.pawfit.mvp.presenter.DeviceUpdateCheckerPresenter
import com.rallavex.pawfit.mvp.presenter.DeviceVersionPresenter
import com.rallavex.pawfit.mvp.presenter.DownloadAWSFilePresenter
import com.rallavex.pawfit.mvp.presenter.DownloadFilePresenter
import com.rallavex.pawfit.mvp.presenter.EmailPresenter
import com.rallavex.pawfit.mvp.presenter.ExportTripsPresenter
import com.rallavex.pawfit.mvp.presenter.ForgotPasswordPresenter
import com.rallavex.pawfit.mvp.presenter.FotaUpgradePresenter
import com.rallavex.pawfit.mvp.presenter.GiftCodeContract
import com.rallavex.pawfit.mvp.presenter.GiftCodePresenter
import com.rallavex.pawfit.mvp.presenter.GuidePresenter
import com.rallavex.pawfit.mvp.presenter.InviteeManagerPresenter
import com.rallavex.pawfit.mvp.presenter.InviteePetEnablePresenter
import com.rallavex.pawfit.mvp.presenter.InviteePetListPresenter
import com.rallavex.pawfit.mvp.presenter.InviteeSafeZonePresenter
import com.rallavex.pawfit.mvp.presenter.MessageCenterPresenter
import com.rallavex.pawfit.mvp.presenter.MessageGroupPresenter
import com.rallavex.pawfit.mvp.presenter.MessageSearchPresenter
import com.rallavex.pawfit.mvp.presenter.MultiHomeWifiPresenter
import com.rallavex.pawfit.mvp.presenter.NeoTripPresenter
import com.rallavex.pawfit.mvp.presenter.PaceCounterPresenter
import com.rallavex.pawfit.mvp.presenter.PawfitAudioPresenter
import com.rallavex.pawfit.mvp.presenter.PaymentCancelPresenter
import com.rallavex.pawfit.mvp.presenter.PaymentPendingPresenter
import com.rallavex.pawfit.mvp.presenter.PetBreedsPresenter
import com.rallavex.pawfit.mvp.presenter.PetInitCheckerPresenter
import com.rallavex.pawfit.mvp.presenter.PetInviteePresenter
import com.rallavex.pawfit.mvp.presenter.PetLastSettingPresenter
import com.rallavex.pawfit.mvp.presenter.PetProfileEditPresenter
import com.rallavex.pawfit.mvp.presenter.PetSafeZoneUpdatePresenter
import com.rallavex.pawfit.mvp.presenter.PetSafeZoneEnablePresenter
import com.rallavex.pawfit.mvp.presenter.PetSelectedPresenter
import com.rallavex.pawfit.mvp.presenter.PlanPreCheckPresenter
import com.rallavex.pawfit.mvp.presenter.PortalPayPresenter
import com.rallavex.pawfit.mvp.presenter.PowerSavePresenter
import com.rallavex.pawfit.mvp.presenter.PricePlanPresenter
import com.rallavex.pawfit.mvp.presenter.QueryPowerPresenter
import com.rallavex.pawfit.mvp.presenter.QueryWifiPresenter
import com.rallavex.pawfit.mvp.presenter.ReaderPresenter
import com.rallavex.pawfit.mvp.presenter.RefundPresenter
import com.rallavex.pawfit.mvp.presenter.RequestSharingPresenter
import com.rallavex.pawfit.mvp.presenter.ResetDataUsagePresenter
import com.rallavex.pawfit.mvp.presenter.SafeZoneAddPresenter
import com.rallavex.pawfit.mvp.presenter.SafeZoneDeletePresenter
import com.rallavex.pawfit.mvp.presenter.SafeZoneListPresenter
import com.rallavex.pawfit.mvp.presenter.SafeZoneUpdatePresenter
import com.rallavex.pawfit.mvp.presenter.SafeZoneValuesPresenter
import com.rallavex.pawfit.mvp.presenter.SafetyZoneDeletePresenter
import com.rallavex.pawfit.mvp.presenter.SafetyZonePresenter
import com.rallavex.pawfit.mvp.presenter.SafetyZoneTogglePresenter
import com.rallavex.pawfit.mvp.presenter.ShareTokenPresenter
import com.rallavex.pawfit.mvp.presenter.SocialLoginPresenter
import com.rallavex.pawfit.mvp.presenter.SubTimeContract
import com.rallavex.pawfit.mvp.presenter.SubTimePresenter
import com.rallavex.pawfit.mvp.presenter.SubmitPayPresenter
import com.rallavex.pawfit.mvp.presenter.SubscriptionCancelPresenter
import com.rallavex.pawfit.mvp.presenter.TemperatureSettingPresenter
import com.rallavex.pawfit.mvp.presenter.TogglePresenter
import com.rallavex.pawfit.mvp.presenter.TrackerLocationPresenter
import com.rallavex.pawfit.mvp.presenter.TrackerStatusPresenter
import com.rallavex.pawfit.mvp.presenter.TrackerTypePresenter
import com.rallavex.pawfit.mvp.presenter.UpdateAudioPresenter
import com.rallavex.pawfit.mvp.presenter.UploadFilePresenter
import com.rallavex.pawfit.mvp.presenter.UserProfileUpdatePresenter
import com.rallavex.pawfit.mvp.presenter.UserRegisterPresenter
import com.rallavex.pawfit.mvp.presenter.WatchLoginPresenter
import com.rallavex.pawfit.mvp.presenter.WifiSettingPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// The definition bodies PresenterModuleInitializer registers. Each builds its presenter from the
// parameters the screen passes to inject (the view first, then any extra values) and the
// repositories in the container.

object UserRegisterPresenterBody : Function2<Scope, DefinitionParameters, UserRegisterContract.Presenter> {
    /**
     * Two container values fill the second and third arguments. Each is looked up by the type
     * UserRegisterPresenter declares for that parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): UserRegisterContract.Presenter =
        UserRegisterPresenter(params.get(0), scope.get(), scope.get())
}

/**
 * None of these objects has fields, so one shared instance can serve every request without
 * carrying anything between calls.
 */
object UserProfileUpdatePresenterBody : Function2<Scope, DefinitionParameters, UserProfileUpdateContract.Presenter> {
    /**
     * The second argument is the container's definition for UserProfileUpdatePresenter's second
     * parameter type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): UserProfileUpdateContract.Presenter =
        UserProfileUpdatePresenter(params.get(0), scope.get())
}

/**
 * The declared result type keeps the contract's spelling SocialLoginContact as it stands.
 */
object SocialLoginPresenterBody : Function2<Scope, DefinitionParameters, SocialLoginContact.Presenter> {
    override fun invoke(scope: Scope, params: DefinitionParameters): SocialLoginContact.Presenter =
        SocialLoginPresenter(params.get(0), scope.get())
}

object AccountPresenterBody : Function2<Scope, DefinitionParameters, AccountContract.Presenter> {
    /**
     * Reads only the view; the scope argument goes unused, so this presenter needs nothing from
     * the container.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): AccountContract.Presenter =
        AccountPresenter(params.get(0))
}

object UploadFilePresenterBody : Function2<Scope, DefinitionParameters, UploadFileContract.Presenter> {
    /**
     * Two container values follow the view, resolved in the order of UploadFilePresenter's second
     * and third parameters.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): UploadFileContract.Presenter =
        UploadFilePresenter(params.get(0), scope.get(), scope.get())
}

object ActivityGoalPresenterBody : Function2<Scope, DefinitionParameters, ActivityGoalContract.Presenter> {
    /**
     * One container value follows the view, looked up by ActivityGoalPresenter's second parameter
     * type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ActivityGoalContract.Presenter =
        ActivityGoalPresenter(params.get(0), scope.get())
}

object GuidePresenterBody : Function2<Scope, DefinitionParameters, GuideContract.Presenter> {
    /**
     * Same shape as the body above: the view, then one value resolved by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): GuideContract.Presenter =
        GuidePresenter(params.get(0), scope.get())
}

object DeviceUpdateCheckerPresenterBody : Function2<Scope, DefinitionParameters, DeviceUpdateCheckerContract.Presenter> {
    /**
     * Needs two container values; if either type has no definition in a started module, this body
     * fails each time it runs.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DeviceUpdateCheckerContract.Presenter =
        DeviceUpdateCheckerPresenter(params.get(0), scope.get(), scope.get())
}

object DownloadFilePresenterBody : Function2<Scope, DefinitionParameters, DownloadFileContract.Presenter> {
    /**
     * Like AccountPresenterBody, this uses only the view and ignores the scope.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DownloadFileContract.Presenter =
        DownloadFilePresenter(params.get(0))
}

object PaceCounterPresenterBody : Function2<Scope, DefinitionParameters, PaceCounterContract.Presenter> {
    /**
     * The view plus one container value; changing PaceCounterPresenter's second parameter type
     * changes which definition is fetched.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PaceCounterContract.Presenter =
        PaceCounterPresenter(params.get(0), scope.get())
}

object WifiSettingPresenterBody : Function2<Scope, DefinitionParameters, WifiSettingContract.Presenter> {
    /**
     * Takes two container values, so WifiSettingPresenter's second and third parameter types must
     * each have a definition.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): WifiSettingContract.Presenter =
        WifiSettingPresenter(params.get(0), scope.get(), scope.get())
}

object TemperatureSettingPresenterBody : Function2<Scope, DefinitionParameters, TemperatureSettingContract.Presenter> {
    /**
     * The view and a single value from the container.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): TemperatureSettingContract.Presenter =
        TemperatureSettingPresenter(params.get(0), scope.get())
}

object NeoTripPresenterBody : Function2<Scope, DefinitionParameters, NeoTripContract.Presenter> {
    /**
     * scope.get() infers its type from NeoTripPresenter's second parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): NeoTripContract.Presenter =
        NeoTripPresenter(params.get(0), scope.get())
}

object TogglePresenterBody : Function2<Scope, DefinitionParameters, ToggleContract.Presenter> {
    /**
     * Naming ToggleDataRepository makes the lookup use exactly that class, even if TogglePresenter
     * declares the parameter as a supertype. The container must therefore hold a definition bound
     * to ToggleDataRepository itself.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ToggleContract.Presenter =
        TogglePresenter(params.get(0), scope.get<ToggleDataRepository>())
}

object TrackerLocationPresenterBody : Function2<Scope, DefinitionParameters, TrackerLocationContract.Presenter> {
    /**
     * Two container values after the view, each fetched by its parameter's type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): TrackerLocationContract.Presenter =
        TrackerLocationPresenter(params.get(0), scope.get(), scope.get())
}

object UpdateAudioPresenterBody : Function2<Scope, DefinitionParameters, UpdateAudioContract.Presenter> {
    /**
     * The view, then one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): UpdateAudioContract.Presenter =
        UpdateAudioPresenter(params.get(0), scope.get())
}

object AudioQuotaPresenterBody : Function2<Scope, DefinitionParameters, AudioQuotaContract.Presenter> {
    /**
     * The view, then one container value, typed by AudioQuotaPresenter's second parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): AudioQuotaContract.Presenter =
        AudioQuotaPresenter(params.get(0), scope.get())
}

object DataUsagePresenterBody : Function2<Scope, DefinitionParameters, DataUsageContract.Presenter> {
    /**
     * Same pattern: the view and one lookup by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DataUsageContract.Presenter =
        DataUsagePresenter(params.get(0), scope.get())
}

object DeviceLocationPresenterBody : Function2<Scope, DefinitionParameters, DeviceLocationContract.Presenter> {
    /**
     * The second argument comes from the container but the third from the caller's second
     * parameter. A screen passing (view, value) gets view as params.get(0) and value as
     * params.get(1); passing only the view fails at params.get(1).
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DeviceLocationContract.Presenter =
        DeviceLocationPresenter(params.get(0), scope.get(), params.get(1))
}

object PetProfileEditPresenterBody : Function2<Scope, DefinitionParameters, PetProfileEditContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PetProfileEditContract.Presenter =
        PetProfileEditPresenter(params.get(0), scope.get())
}

object DeviceVersionPresenterBody : Function2<Scope, DefinitionParameters, DeviceVersionContract.Presenter> {
    /**
     * The view, then one value resolved by DeviceVersionPresenter's second parameter type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DeviceVersionContract.Presenter =
        DeviceVersionPresenter(params.get(0), scope.get())
}

object DownloadAWSFilePresenterBody : Function2<Scope, DefinitionParameters, DownloadAWSFileContract.Presenter> {
    /**
     * One container lookup after the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DownloadAWSFileContract.Presenter =
        DownloadAWSFilePresenter(params.get(0), scope.get())
}

object EmailPresenterBody : Function2<Scope, DefinitionParameters, EmailContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): EmailContract.Presenter =
        EmailPresenter(params.get(0), scope.get())
}

object ExportTripsPresenterBody : Function2<Scope, DefinitionParameters, ExportTripsContract.Presenter> {
    /**
     * The second argument is inferred from ExportTripsPresenter's constructor and fetched from the
     * container.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ExportTripsContract.Presenter =
        ExportTripsPresenter(params.get(0), scope.get())
}

object SafeZoneValuesPresenterBody : Function2<Scope, DefinitionParameters, SafeZoneValuesContract.Presenter> {
    /**
     * The view and a single container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafeZoneValuesContract.Presenter =
        SafeZoneValuesPresenter(params.get(0), scope.get())
}

object FotaUpgradePresenterBody : Function2<Scope, DefinitionParameters, FotaUpgradeContract.Presenter> {
    /**
     * The view, then one container value typed by FotaUpgradePresenter's second parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): FotaUpgradeContract.Presenter =
        FotaUpgradePresenter(params.get(0), scope.get())
}

object InviteeManagerPresenterBody : Function2<Scope, DefinitionParameters, InviteeManagerContract.Presenter> {
    /**
     * The widest body here: three container values after the view, filling the second to fourth
     * parameters in order.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): InviteeManagerContract.Presenter =
        InviteeManagerPresenter(params.get(0), scope.get(), scope.get(), scope.get())
}

object InviteePetEnablePresenterBody : Function2<Scope, DefinitionParameters, InviteePetEnableContract.Presenter> {
    /**
     * The view and one value by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): InviteePetEnableContract.Presenter =
        InviteePetEnablePresenter(params.get(0), scope.get())
}

object InviteePetListPresenterBody : Function2<Scope, DefinitionParameters, InviteePetListContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): InviteePetListContract.Presenter =
        InviteePetListPresenter(params.get(0), scope.get())
}

object InviteeSafeZonePresenterBody : Function2<Scope, DefinitionParameters, InviteeSafeZoneContract.Presenter> {
    /**
     * One container lookup follows the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): InviteeSafeZoneContract.Presenter =
        InviteeSafeZonePresenter(params.get(0), scope.get())
}

object MultiHomeWifiPresenterBody : Function2<Scope, DefinitionParameters, MultiHomeWifiContract.Presenter> {
    /**
     * Two container values, for MultiHomeWifiPresenter's second and third parameters.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): MultiHomeWifiContract.Presenter =
        MultiHomeWifiPresenter(params.get(0), scope.get(), scope.get())
}

object PawfitAudioPresenterBody : Function2<Scope, DefinitionParameters, PawfitAudioContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PawfitAudioContract.Presenter =
        PawfitAudioPresenter(params.get(0), scope.get())
}

object PetInitCheckerPresenterBody : Function2<Scope, DefinitionParameters, PetInitCheckerContract.Presenter> {
    /**
     * The view, then one value resolved by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PetInitCheckerContract.Presenter =
        PetInitCheckerPresenter(params.get(0), scope.get())
}

object QueryPowerPresenterBody : Function2<Scope, DefinitionParameters, QueryPowerContract.Presenter> {
    /**
     * The view and a single container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): QueryPowerContract.Presenter =
        QueryPowerPresenter(params.get(0), scope.get())
}

object SafetyZoneTogglePresenterBody : Function2<Scope, DefinitionParameters, SafetyZoneToggleContract.Presenter> {
    /**
     * Two container values after the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafetyZoneToggleContract.Presenter =
        SafetyZoneTogglePresenter(params.get(0), scope.get(), scope.get())
}

/**
 * The body returns a PetSafeZoneEnablePresenter typed as SafeZoneEnableContract.Presenter, so its
 * result type follows the contract, not the presenter's class name.
 */
object SafeZoneEnablePresenterBody : Function2<Scope, DefinitionParameters, SafeZoneEnableContract.Presenter> {
    /**
     * The view plus two container values, by the second and third parameter types.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafeZoneEnableContract.Presenter =
        PetSafeZoneEnablePresenter(params.get(0), scope.get(), scope.get())
}

object SafetyZonePresenterBody : Function2<Scope, DefinitionParameters, SafetyZoneContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafetyZoneContract.Presenter =
        SafetyZonePresenter(params.get(0), scope.get())
}

object SafetyZoneDeletePresenterBody : Function2<Scope, DefinitionParameters, SafetyZoneDeleteContract.Presenter> {
    /**
     * Two container values after the view, each found by its parameter's type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafetyZoneDeleteContract.Presenter =
        SafetyZoneDeletePresenter(params.get(0), scope.get(), scope.get())
}

object RequestSharingPresenterBody : Function2<Scope, DefinitionParameters, RequestSharingContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): RequestSharingContract.Presenter =
        RequestSharingPresenter(params.get(0), scope.get())
}

object QueryWifiPresenterBody : Function2<Scope, DefinitionParameters, QueryWifiContract.Presenter> {
    /**
     * The view, then one value typed by QueryWifiPresenter's second parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): QueryWifiContract.Presenter =
        QueryWifiPresenter(params.get(0), scope.get())
}

object ReaderPresenterBody : Function2<Scope, DefinitionParameters, ReaderContract.Presenter> {
    /**
     * One container lookup after the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ReaderContract.Presenter =
        ReaderPresenter(params.get(0), scope.get())
}

object PowerSavePresenterBody : Function2<Scope, DefinitionParameters, PowerSaveContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PowerSaveContract.Presenter =
        PowerSavePresenter(params.get(0), scope.get())
}

object PetSelectedPresenterBody : Function2<Scope, DefinitionParameters, PetSelectedContract.Presenter> {
    /**
     * The view and one value resolved by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PetSelectedContract.Presenter =
        PetSelectedPresenter(params.get(0), scope.get())
}

object PetSafeZoneUpdatePresenterBody : Function2<Scope, DefinitionParameters, PetSafeZoneUpdateContract.Presenter> {
    /**
     * The view plus a single container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PetSafeZoneUpdateContract.Presenter =
        PetSafeZoneUpdatePresenter(params.get(0), scope.get())
}

object PetLastSettingPresenterBody : Function2<Scope, DefinitionParameters, PetLastSettingContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PetLastSettingContract.Presenter =
        PetLastSettingPresenter(params.get(0), scope.get())
}

object PetInviteePresenterBody : Function2<Scope, DefinitionParameters, PetInviteeContract.Presenter> {
    /**
     * One container lookup follows the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PetInviteeContract.Presenter =
        PetInviteePresenter(params.get(0), scope.get())
}

object DeletePetPresenterBody : Function2<Scope, DefinitionParameters, DeletePetContract.Presenter> {
    /**
     * Unlike DeviceLocationPresenterBody, both caller values come first and the container value
     * last. So the caller's second parameter fills DeletePetPresenter's second argument, and a
     * call with only the view fails at params.get(1).
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DeletePetContract.Presenter =
        DeletePetPresenter(params.get(0), params.get(1), scope.get())
}

object ShareTokenPresenterBody : Function2<Scope, DefinitionParameters, ShareTokenContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ShareTokenContract.Presenter =
        ShareTokenPresenter(params.get(0), scope.get())
}

object ForgotPasswordPresenterBody : Function2<Scope, DefinitionParameters, ForgotPasswordContract.Presenter> {
    /**
     * The view, then one value resolved by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ForgotPasswordContract.Presenter =
        ForgotPasswordPresenter(params.get(0), scope.get())
}

object MessageCenterPresenterBody : Function2<Scope, DefinitionParameters, MessageCenterContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): MessageCenterContract.Presenter =
        MessageCenterPresenter(params.get(0), scope.get())
}

object MessageGroupPresenterBody : Function2<Scope, DefinitionParameters, MessageGroupContract.Presenter> {
    /**
     * One container lookup after the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): MessageGroupContract.Presenter =
        MessageGroupPresenter(params.get(0), scope.get())
}

object MessageSearchPresenterBody : Function2<Scope, DefinitionParameters, MessageSearchContract.Presenter> {
    /**
     * The view and a single container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): MessageSearchContract.Presenter =
        MessageSearchPresenter(params.get(0), scope.get())
}

object PetBreedsPresenterBody : Function2<Scope, DefinitionParameters, PetBreedsContract.Presenter> {
    /**
     * The view and one value typed by PetBreedsPresenter's second parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PetBreedsContract.Presenter =
        PetBreedsPresenter(params.get(0), scope.get())
}

object SafeZoneAddPresenterBody : Function2<Scope, DefinitionParameters, SafeZoneAddContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafeZoneAddContract.Presenter =
        SafeZoneAddPresenter(params.get(0), scope.get())
}

object ResetDataUsagePresenterBody : Function2<Scope, DefinitionParameters, ResetDataUsageContract.Presenter> {
    /**
     * The view, then one container lookup.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ResetDataUsageContract.Presenter =
        ResetDataUsagePresenter(params.get(0), scope.get())
}

object SafeZoneDeletePresenterBody : Function2<Scope, DefinitionParameters, SafeZoneDeleteContract.Presenter> {
    /**
     * The view and one value resolved by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafeZoneDeleteContract.Presenter =
        SafeZoneDeletePresenter(params.get(0), scope.get())
}

object SafeZoneUpdatePresenterBody : Function2<Scope, DefinitionParameters, SafeZoneUpdateContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafeZoneUpdateContract.Presenter =
        SafeZoneUpdatePresenter(params.get(0), scope.get())
}

object SafeZoneListPresenterBody : Function2<Scope, DefinitionParameters, SafeZoneListContract.Presenter> {
    /**
     * One container lookup follows the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SafeZoneListContract.Presenter =
        SafeZoneListPresenter(params.get(0), scope.get())
}

object WatchLoginPresenterBody : Function2<Scope, DefinitionParameters, WatchLoginContract.Presenter> {
    /**
     * The view and a single container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): WatchLoginContract.Presenter =
        WatchLoginPresenter(params.get(0), scope.get())
}

object BluetoothOpenPresenterBody : Function2<Scope, DefinitionParameters, BluetoothOpenContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): BluetoothOpenContract.Presenter =
        BluetoothOpenPresenter(params.get(0), scope.get())
}

object TrackerTypePresenterBody : Function2<Scope, DefinitionParameters, TrackerTypeContract.Presenter> {
    /**
     * The view, then one value typed by TrackerTypePresenter's second parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): TrackerTypeContract.Presenter =
        TrackerTypePresenter(params.get(0), scope.get())
}

object AppMessagePresenterBody : Function2<Scope, DefinitionParameters, AppMessageContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): AppMessageContract.Presenter =
        AppMessagePresenter(params.get(0), scope.get())
}

object BillingItemDatePresenterBody : Function2<Scope, DefinitionParameters, BillingItemDateContract.Presenter> {
    /**
     * One container lookup after the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): BillingItemDateContract.Presenter =
        BillingItemDatePresenter(params.get(0), scope.get())
}

object BillingListPresenterBody : Function2<Scope, DefinitionParameters, BillingListContract.Presenter> {
    /**
     * The view and one value resolved by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): BillingListContract.Presenter =
        BillingListPresenter(params.get(0), scope.get())
}

object BillingItemCheckPresenterBody : Function2<Scope, DefinitionParameters, BillingItemCheckContract.Presenter> {
    /**
     * Two container values after the view, fetched by BillingItemCheckPresenter's second and third
     * parameter types.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): BillingItemCheckContract.Presenter =
        BillingItemCheckPresenter(params.get(0), scope.get(), scope.get())
}

/**
 * GiftCodeContract is imported from the presenter package rather than the contract package, so its
 * Presenter type sits beside GiftCodePresenter.
 */
object GiftCodePresenterBody : Function2<Scope, DefinitionParameters, GiftCodeContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): GiftCodeContract.Presenter =
        GiftCodePresenter(params.get(0), scope.get())
}

object PaymentCancelPresenterBody : Function2<Scope, DefinitionParameters, PaymentCancelContract.Presenter> {
    /**
     * The view, then one container lookup.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PaymentCancelContract.Presenter =
        PaymentCancelPresenter(params.get(0), scope.get())
}

object PaymentPendingPresenterBody : Function2<Scope, DefinitionParameters, PaymentPendingContract.Presenter> {
    /**
     * The view and one value resolved by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PaymentPendingContract.Presenter =
        PaymentPendingPresenter(params.get(0), scope.get())
}

object PlanPreCheckPresenterBody : Function2<Scope, DefinitionParameters, PlanPreCheckContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PlanPreCheckContract.Presenter =
        PlanPreCheckPresenter(params.get(0), scope.get())
}

object PortalPayPresenterBody : Function2<Scope, DefinitionParameters, PortalPayContract.Presenter> {
    /**
     * One container lookup follows the view.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PortalPayContract.Presenter =
        PortalPayPresenter(params.get(0), scope.get())
}

object RefundPresenterBody : Function2<Scope, DefinitionParameters, RefundContract.Presenter> {
    /**
     * The view and a single container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): RefundContract.Presenter =
        RefundPresenter(params.get(0), scope.get())
}

object SubmitPayPresenterBody : Function2<Scope, DefinitionParameters, SubmitPayContract.Presenter> {
    /**
     * The view and one value typed by SubmitPayPresenter's second parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SubmitPayContract.Presenter =
        SubmitPayPresenter(params.get(0), scope.get())
}

object SubscriptionCancelPresenterBody : Function2<Scope, DefinitionParameters, SubscriptionCancelContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SubscriptionCancelContract.Presenter =
        SubscriptionCancelPresenter(params.get(0), scope.get())
}

/**
 * Like GiftCodeContract, SubTimeContract is imported from the presenter package.
 */
object SubTimePresenterBody : Function2<Scope, DefinitionParameters, SubTimeContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SubTimeContract.Presenter =
        SubTimePresenter(params.get(0), scope.get())
}

object TrackerStatusPresenterBody : Function2<Scope, DefinitionParameters, TrackerStatusContract.Presenter> {
    /**
     * The view, then one value resolved by type.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): TrackerStatusContract.Presenter =
        TrackerStatusPresenter(params.get(0), scope.get())
}

object BillingHistoryPresenterBody : Function2<Scope, DefinitionParameters, BillingHistoryContract.Presenter> {
    /**
     * The view and one container value.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): BillingHistoryContract.Presenter =
        BillingHistoryPresenter(params.get(0), scope.get())
}

object PricePlanPresenterBody : Function2<Scope, DefinitionParameters, PricePlanContract.Presenter> {
    /**
     * The view and one container lookup, typed by PricePlanPresenter's second parameter.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PricePlanContract.Presenter =
        PricePlanPresenter(params.get(0), scope.get())
}
